/*
 * Stand-in for Baidu's pass SDK account manager. Baidu sign-in cannot be reached from here: the
 * manager keeps its configuration and global callback, and no Baidu account is ever signed in.
 */
package com.baidu.sapi2;

import com.baidu.sapi2.callback.GlobalCallback;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private static GlobalCallback globalCallback;

    private SapiConfiguration configuration;
    private SapiAccount session;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public static void setGlobalCallback(GlobalCallback callback) {
        globalCallback = callback;
    }

    public static GlobalCallback getGlobalCallback() {
        return globalCallback;
    }

    public void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    public SapiConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isLogin() {
        return session != null;
    }

    public SapiAccount getSession() {
        return session;
    }
}
