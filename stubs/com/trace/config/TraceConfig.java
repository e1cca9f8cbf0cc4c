/*
 * Stand-in for the tracing SDK's switch (TraceConfig): keeps whether tracing is on.
 */
package com.trace.config;

public class TraceConfig {
    private static final TraceConfig INSTANCE = new TraceConfig();
    private volatile boolean enabled;

    public static TraceConfig getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
