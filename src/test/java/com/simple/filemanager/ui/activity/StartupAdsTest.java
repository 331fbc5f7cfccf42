/*
 * Checks with Robolectric that coming back from the storage-management screen shows an
 * interstitial dialog when test ads are filled, and that a second visit after dismissal shows one
 * again. Before each test, setUp passes the application and a fresh temporary folder root to
 * AppHost.host. After each test, noFill switches test fill back off so later tests start unfilled.
 * Each test builds MainPageActivity through startMainPage, then drives clicks and activity results
 * while draining the main looper between steps.
 */
package com.simple.filemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.simple.filemanager.AppHost;
import com.simple.filemanager.FileManagerApplication;
import com.simple.filemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupAdsTest {
    /**
     * A new folder for every test, so no files carry over between runs.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private FileManagerApplication app;

    @Before
    public void setUp() throws Exception {
        app = (FileManagerApplication) RuntimeEnvironment.getApplication();
        AppHost.host(app, storage.getRoot());
    }

    @After
    public void noFill() {
        // Runs after every test, including a failed one, so a filled ad setting never leaks into
        // the next test.
        MobileAds.setTestFill(false);
    }

    private Activity startMainPage() {
        Activity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Drains whatever the activity posted during setup, so the button and any startup work are
        // settled before the test clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void filledAdsShowInterstitialAfterManageStorage() {
        // Registers an activity that answers ACTION_MANAGE_STORAGE in the default category, so the
        // button's intent resolves to this known component, which the test compares against later.
        ComponentName handler = new ComponentName("com.google.android.apps.files", "StorageActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(StorageManager.ACTION_MANAGE_STORAGE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
        // Makes ad requests fill; the @After method turns this off again.
        MobileAds.setTestFill(true);

        Activity activity = startMainPage();
        View button = activity.findViewById(R.id.manage_storage_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(handler, started.getComponent());
        // Hands RESULT_OK back as though the storage screen had finished; the dialog must be
        // showing right after that result.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Once dismissed, the next visit loads and shows a fresh ad.
        ShadowDialog.getLatestDialog().dismiss();
        // Runs the work posted by the dismissal before the second visit starts.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answers the second started intent in the same way, so a fresh dialog has to appear.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
