package com.yy.hiidostatis.message.sender;

import android.content.Context;

import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.storage.cache.ThunderTaskDataCacheManager;

/**
 * The Sender of the thunder pipeline, keeping its messages in the thunder task cache.
 */
public class ThunderSender extends SenderImpl {
    public ThunderSender(Context context, ProviderContext providerContext, ThunderTaskDataCacheManager cacheManager,
                         MessageMonitor monitor) {
        super(context, providerContext, cacheManager, monitor);
    }
}
