/*
 * Checks the rating prompt shown on back from the main page. Setup stores a first-entry time three
 * days back in the FileManager preferences and installs a package named com.android.vending.
 * Accepting opens that package's details page for this app and leaves. A second back on a new main
 * page leaves without another dialog, so the prompt appears once; cancelling only leaves.
 */
package com.simple.filemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.simple.filemanager.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainPageRatingTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.host(app, storage.getRoot());
        app.getSharedPreferences("FileManager", 0).edit()
                .putLong("first_entry_time", System.currentTimeMillis() - 3 * 86400000L).commit();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        // Registers the package the rating intent targets, so it counts as installed.
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    private MainPageActivity backOnMainPage() {
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Posted startup work runs before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        return activity;
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backOffersRatingOnceAndOpensStore() {
        MainPageActivity activity = backOnMainPage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());
        assertEquals("com.android.vending", market.getPackage());
        assertTrue(activity.isFinishing());

        MainPageActivity again = backOnMainPage();
        assertTrue(again.isFinishing());
        // One dialog across both screens shows that the second back offered no prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratingCancelOnlyLeaves() {
        MainPageActivity activity = backOnMainPage();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // No started activity means cancel opened nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
