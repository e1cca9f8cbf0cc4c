package com.yy.hiidostatis.message.monitor;

import com.yy.hiidostatis.inject.ProviderContext;

/**
 * The counters of the thunder pipeline.
 */
public class PipelineMessageMonitor extends MessageMonitorImpl {
    public PipelineMessageMonitor(ProviderContext context) {
        super(context);
    }
}
