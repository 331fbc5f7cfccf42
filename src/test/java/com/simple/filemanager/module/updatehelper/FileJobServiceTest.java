/*
 * Checks that launching the main activity schedules FileJobService exactly once, and that running
 * the job scans the storage volume and reloads the media categories. The app is hosted on a
 * temporary folder through AppHost. The pending jobs are inspected, the job is then started
 * directly, and Robolectric's job-finished flag is polled.
 */
package com.simple.filemanager.module.updatehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.simple.filemanager.AppHost;
import com.simple.filemanager.ui.activity.MainPageActivity;

import app.media.MediaCategoryManager;
import app.media.MediaCategoryManagerTest;
import file.category.FileType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileJobServiceTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void startSchedulesTheJobOnceAndItScansTheVolumeAndReloadsCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.host(app, storage.getRoot());
        // settle lets the activity finish its startup work, including the job scheduling, before
        // the pending jobs are read.
        AppHost.settle(Robolectric.buildActivity(MainPageActivity.class).setup().get());
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(FileJobService.class.getName(), jobs.get(0).getService().getClassName());
        // After cancelling, a second launch leaves the pending list empty, which shows the job is
        // not scheduled again on every launch.
        scheduler.cancelAll();
        Robolectric.buildActivity(MainPageActivity.class).setup();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        MediaCategoryManagerTest.createFiles();
        FileJobService service = Robolectric.setupService(FileJobService.class);
        // true means the work goes on on another thread. The loop then waits up to 100 × 50 ms = 5
        // s for jobFinished.
        assertTrue(service.onStartJob(null));
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        // The only path handed to the media scanner is the canonical storage root.
        assertEquals(Collections.singleton(storage.getRoot().getCanonicalPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(2, MediaCategoryManager.getInstance().getCategories().get(FileType.IMAGE).getTotal());
    }
}
