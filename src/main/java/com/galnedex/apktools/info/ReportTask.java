/*
 * Holds the four report values so they can be sent from a Runnable. Each run builds a new Report
 * and calls report with the values captured at construction.
 */
package com.galnedex.apktools.info;

/**
 * One report, run on its own thread by Report.report_now.
 */
public class ReportTask implements Runnable {
    private final String appinfo;
    private final String attach;
    private final String status;
    private final long codetime;

    public ReportTask(String appinfo, String attach, String status, long codetime) {
        this.appinfo = appinfo;
        this.attach = attach;
        this.status = status;
        this.codetime = codetime;
    }

    @Override
    public void run() {
        new Report().report(appinfo, attach, status, codetime);
    }
}
