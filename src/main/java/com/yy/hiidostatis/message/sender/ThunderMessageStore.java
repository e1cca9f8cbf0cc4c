/*
 * Loads records from a ThunderTaskDataCacheManager. Its behaviour is MessageStoreImpl's; only the
 * cache, and so the folder, differs.
 */
package com.yy.hiidostatis.message.sender;

import android.content.Context;

import com.yy.hiidostatis.storage.cache.ThunderTaskDataCacheManager;

/**
 * The MessageStore of the thunder pipeline.
 */
public class ThunderMessageStore extends MessageStoreImpl {
    public ThunderMessageStore(Context context, ThunderTaskDataCacheManager cacheManager) {
        super(context, cacheManager);
    }
}
