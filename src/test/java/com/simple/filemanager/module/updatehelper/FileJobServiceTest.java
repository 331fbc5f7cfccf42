package com.simple.filemanager.module.updatehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import app.media.MediaCategoryManager;
import app.media.MediaCategoryManagerTest;
import file.category.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileJobServiceTest {

    @Test
    public void scheduledJobRequestsMediaScanAndReloadsCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaCategoryManagerTest.createFiles();
        ComponentName scanner = new ComponentName("com.android.providers.media", "MediaScannerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(scanner);
        shadowOf(app.getPackageManager()).addIntentFilterForService(scanner,
                new IntentFilter("android.media.IMediaScannerService"));

        FileJobService.scheduleScan(app);
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(FileJobService.class.getName(), jobs.get(0).getService().getClassName());

        FileJobService service = Robolectric.setupService(FileJobService.class);
        assertTrue(service.onStartJob(null));
        Intent scan = null;
        for (int i = 0; i < 100 && (scan == null || !shadowOf(service).getIsJobFinished()); i++) {
            Thread.sleep(50);
            if (scan == null) {
                scan = shadowOf(app).getNextStartedService();
            }
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals(scanner, scan.getComponent());
        assertEquals("external", scan.getStringExtra("volume"));
        assertEquals(2, MediaCategoryManager.getInstance().getCategories().get(FileType.IMAGE).getTotal());
    }
}
