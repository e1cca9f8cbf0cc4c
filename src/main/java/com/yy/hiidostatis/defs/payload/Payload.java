package com.yy.hiidostatis.defs.payload;

/**
 * Data attached to a metric or text event of a StatisCallback.
 */
public class Payload {
}
