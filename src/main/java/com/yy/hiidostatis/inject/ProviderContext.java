package com.yy.hiidostatis.inject;

import android.content.Context;

/**
 * What a provider is asked with: the app context, the SDK's name (its storage is named after it),
 * the key of the keyed objects (the app key) and whether the caller registers that key with the
 * chain.
 */
public class ProviderContext {
    private final Context context;
    private final String name;
    private final String key;
    private final boolean shouldRegister;

    public ProviderContext(Context context, String name, String key, boolean shouldRegister) {
        this.context = context;
        this.name = name;
        this.key = key;
        this.shouldRegister = shouldRegister;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public boolean shouldRegister() {
        return shouldRegister;
    }
}
