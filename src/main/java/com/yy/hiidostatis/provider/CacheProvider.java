/*
 * Lazily builds one MessageCacheImpl from the context's getContext() value, then returns that same
 * instance from every later get or provide call. The volatile field and the second null check
 * under the lock let concurrent first callers construct it only once.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.message.MessageCache;
import com.yy.hiidostatis.message.impl.MessageCacheImpl;

public class CacheProvider implements Provider{
    private volatile MessageCache cache;

    public  MessageCache get(ProviderContext context){
        // Fast path without locking. Only the first caller's context is ever used.
        if(cache!=null) return cache;
        synchronized (this){
            if(cache!=null) return cache;
            cache = new MessageCacheImpl(context.getContext());
        }
        return cache;
    }
    
    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }

}
