/*
 * Lazily creates a single MessageTransportImpl, which takes nothing from the context, and returns
 * it on every call. Double-checked locking on the volatile field keeps concurrent first calls from
 * building two.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.message.MessageTransport;
import com.yy.hiidostatis.message.impl.MessageTransportImpl;

public class MonitorProvider implements Provider{
    private volatile MessageTransportImpl cache;

    public MessageTransport get(ProviderContext context){
        if(cache!=null) return cache;
        synchronized (this){
            if(cache!=null) return cache;
            cache = new MessageTransportImpl();
        }
        return cache;
    }
    
    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }

}
