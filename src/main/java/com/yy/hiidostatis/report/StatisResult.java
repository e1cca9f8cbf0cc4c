package com.yy.hiidostatis.report;

/**
 * The outcome of a report, as a StatisCallback hears it.
 */
public class StatisResult {
    public static class Result {
    }
}
