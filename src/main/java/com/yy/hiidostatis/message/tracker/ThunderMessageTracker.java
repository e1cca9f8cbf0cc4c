/*
 * Numbers records exactly as MessageTrackerImpl does, with its own counter, separate from that of
 * any other tracker instance.
 */
package com.yy.hiidostatis.message.tracker;

import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.message.MessageMonitor;

/**
 * The tracker of the thunder pipeline.
 */
public class ThunderMessageTracker extends MessageTrackerImpl {
    public ThunderMessageTracker(ProviderContext context, MessageMonitor monitor) {
        super(context, monitor);
    }
}
