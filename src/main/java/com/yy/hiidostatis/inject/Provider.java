package com.yy.hiidostatis.inject;

/**
 * Builds (or hands back) one object of the pipeline for a context.
 */
public interface Provider {
    Object provide(ProviderContext context);
}
