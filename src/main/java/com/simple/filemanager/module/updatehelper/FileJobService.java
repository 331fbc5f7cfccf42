/*
 * Runs a one-off background job that rescans external storage in the media store and then reloads
 * the media categories. scheduleScan queues the job with a five-second override deadline.
 * onStartJob does the work on a new thread and returns true, so the system keeps the job open
 * until jobFinished is called from that thread.
 */
package com.simple.filemanager.module.updatehelper;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import app.media.MediaCategoryManager;
import app.mediastore.MediaStoreHelper;
import app.storage.StorageUtils;

/**
 * Background file scan: asks the media scanner to rescan the volume and reloads the category
 * counts and sizes.
 */
public class FileJobService extends JobService {
    private static final int JOB_ID = 0x5343;

    public static void scheduleScan(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling again with the same JOB_ID replaces a pending scan instead of queuing a
        // second one.
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, FileJobService.class))
                .setOverrideDeadline(5000)
                .build();
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        final Context context = getApplicationContext();
        new Thread(() -> {
            new MediaStoreHelper(context).scanPathInMediaStore(StorageUtils.getExternalStoragePath());
            MediaCategoryManager.getInstance().loadCategories();
            // false: the finished job is not rescheduled.
            jobFinished(params, false);
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the scheduler to retry the job if it is stopped before jobFinished; the worker
        // thread is not interrupted here.
        return true;
    }
}
