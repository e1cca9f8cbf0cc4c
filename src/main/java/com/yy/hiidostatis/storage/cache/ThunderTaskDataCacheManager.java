package com.yy.hiidostatis.storage.cache;

import android.content.Context;

import com.yy.hiidostatis.message.MessageMonitor;

/**
 * The task cache of the thunder pipeline, in a folder of its own.
 */
public class ThunderTaskDataCacheManager extends TaskDataCacheManager {
    public ThunderTaskDataCacheManager(Context context, String name, MessageMonitor monitor) {
        super(context, name, monitor);
    }

    @Override
    protected String folderName() {
        return "thunder_" + super.folderName();
    }
}
