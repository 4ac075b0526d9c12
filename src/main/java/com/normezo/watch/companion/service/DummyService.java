/*
 * Schedules a job every 15 minutes (15 * 60 * 1000 = 900000 ms) under id 1001. The job returns at
 * once and is not kept across reboots.
 */
package com.normezo.watch.companion.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/** A periodic job with nothing to do: it lets the system wake the app's process now and then. */
public class DummyService extends JobService {
    private static final int JOB_ID = 1001;

    public static void startSchedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling the same id again replaces the earlier job, so repeated calls leave a single
        // job.
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, DummyService.class))
                .setPeriodic(15 * 60 * 1000L)
                .setPersisted(false)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning false means no work goes on after the return, so the system may end the job
        // right away.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks for no reschedule when the job is stopped.
        return false;
    }
}
