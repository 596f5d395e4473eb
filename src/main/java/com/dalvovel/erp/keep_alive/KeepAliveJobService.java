/*
 * Runs a periodic job that starts LocalForegroundService and RemoteForegroundService, but only
 * while the "location" flag in the "hsps" preferences is true. startJob and stopJob both work on
 * one fixed job id. Scheduling an id already in use replaces that job, so calling startJob again
 * never adds a second one.
 */
package com.dalvovel.erp.keep_alive;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

/**
 * 定时任务：定位标记为 true 时重新启动两个保活服务
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class KeepAliveJobService extends JobService {
    private static String TAG = "KeepAliveJobService";
    private static final int JOB_ID = 10;

    /**
     * persisted keeps the job scheduled across a reboot.
     */
    public static void startJob(Context context, boolean persisted) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The period is 15 × 60 × 1000 = 900000 ms, so the job runs every 15 minutes.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, KeepAliveJobService.class))
                .setPeriodic(15 * 60 * 1000L)
                .setPersisted(persisted)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    public static void stopJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(JOB_ID);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // KeepAliveModuleTest shows beginKeepAliveService setting this flag to true and stopJob
        // setting it to false, so after stopJob a run of this job starts nothing.
        boolean location = getSharedPreferences("hsps", Context.MODE_PRIVATE).getBoolean("location", false);
        Log.e(TAG, "onStartJob location=" + location);
        if (location) {
            startService(new Intent(this, LocalForegroundService.class));
            startService(new Intent(this, RemoteForegroundService.class));
        }
        // false tells the scheduler the work is already done when this returns, since startService
        // hands the intents off and returns at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
