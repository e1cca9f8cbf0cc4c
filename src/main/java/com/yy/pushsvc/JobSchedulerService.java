/*
 * Runs as a JobService. When the job fires, it checks whether PushService is running in this
 * package and, if it is not, starts it with a StarterIdenfication extra that names this job. All
 * the work ends inside onStartJob, which returns false, so the system counts the job as finished;
 * onStopJob also returns false, so a stopped job is not rescheduled.
 */
package com.yy.pushsvc;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

/**
 * The daily job PushMgr.schedulerJob schedules: it starts the push service again when it is not
 * running.
 */
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PushLog.inst().log("JobSchedulerService.onStartJob service running=" + (PushService.instance() != null));
        try {
            if (AppPackageUtil.isSvcRunning(this, getPackageName(), PushService.class.getName()) == 0) {
                Intent intent = new Intent(this, PushService.class);
                intent.putExtra("StarterIdenfication", "JobSchedulerService");
                startService(intent);
            }
        } catch (Throwable t) {
            PushLog.inst().log("JobSchedulerService.onStartJob " + t);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
