/*
 * Lazily creates one MessageMonitorImpl from the first caller's context and returns it on all
 * later calls. Double-checked locking on the volatile field guards creation.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.monitor.MessageMonitorImpl;

public class ReporterProvider  implements Provider {
    /**
     * Public, so it can be read or overwritten directly, bypassing the lazy creation in get.
     */
    public volatile MessageMonitor instance;

    public MessageMonitor get(ProviderContext context) {
        if (instance != null) return instance;
        synchronized (this) {
            if (instance != null) return instance;
            instance = new MessageMonitorImpl(context);
            return instance;
        }
    }


    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
