/*
 * Builds a Robolectric fixture for the browse screen: a primary, mounted storage volume backed by
 * a temporary folder, storage permissions granted, and shared singletons reset before every test.
 * Subclasses open the browse screen on a folder with open(), then drive it with row taps, long
 * presses, bottom bar cells and popup picks. Each helper ends in settle(), which alternates short
 * real sleeps with advancing the main looper, so background loads and the results they post land
 * before any assertion. open() sets the controller that closeScreen() later tears down.
 */
package com.simple.filemanager.ui.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simple.filemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.media.SortSettings;
import app.storage.MountPointManager;
import app.storage.ToggleState;

/**
 * A storage volume in a temporary folder, with storage permissions granted, and the browse
 * screen started on one of its folders as the main page starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowseTestBase {
    /**
     * Recreated for each test, so root starts as an empty folder every time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Application app;
    protected File root;
    protected FileBrowseActivity activity;
    protected ActivityController<FileBrowseActivity> controller;

    @Before
    public void setUpStorage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = tmp.newFolder("emulated");
        // The volume is registered before MountPointManager.init below; subclasses that add a
        // volume later call init again themselves.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                root, "Phone", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // These are process-wide singletons that outlive a single test, so each test sets them up
        // again.
        MountPointManager.getInstance().init(app);
        ToggleState.getInstance().setEnabled(false);
        // The sort mode lives in the preferences of the application SortSettings was first built on.
        Field sortSettings = SortSettings.class.getDeclaredField("instance");
        sortSettings.setAccessible(true);
        sortSettings.set(null, null);
    }

    /** Leaves the screen, which unregisters it from FileOpener. */
    @After
    public void closeScreen() {
        // A test that never called open() leaves controller null and has no screen to close.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Replaces any existing file of that name; the text is encoded in the platform default
     * charset.
     */
    protected static File write(File dir, String name, String text) throws Exception {
        return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
    }

    /**
     * The mkdirs result is ignored, so an existing folder is returned as is.
     */
    protected static File dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Both extras use literal keys and a literal browse type; setup() takes the screen through
     * create, start and resume before settle() lets the first listing load.
     */
    protected FileBrowseActivity open(File folder) {
        Intent intent = new Intent(app, FileBrowseActivity.class)
                .putExtra("extra_browse_type", 1).putExtra("extra_file_content", folder.getPath());
        controller = Robolectric.buildActivity(FileBrowseActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Lets worker threads finish and runs what they posted to the main thread. */
    protected static void settle() {
        // 25 rounds give worker threads about 250 ms of real time and move the looper clock 500 ms
        // forward, running anything that falls due.
        for (int i = 0; i < 25; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Reads only the RecyclerView's attached children, so rows outside the laid-out area are
     * missing from the result.
     */
    protected List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.file_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_title));
        }
        return names;
    }

    /**
     * Returns the first row whose title matches exactly; the error message lists the rows
     * currently shown.
     */
    protected View row(String name) {
        RecyclerView list = activity.findViewById(R.id.file_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    /**
     * The id must resolve to a TextView inside parent; otherwise the cast or the getText call
     * fails.
     */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected void tap(String name) {
        row(name).performClick();
        settle();
    }

    protected void longPress(String name) {
        row(name).performLongClick();
        settle();
    }

    /** The shown bottom bar cells with this title. */
    protected List<View> cells(int titleRes) {
        ArrayList<View> cells = new ArrayList<>();
        activity.findViewById(R.id.bottom_menu_bar).findViewsWithText(cells, activity.getString(titleRes),
                View.FIND_VIEWS_WITH_TEXT);
        return cells;
    }

    /** Taps a bottom bar cell; taps closer than 200 ms apart count as a double click. */
    protected void tapMenu(int titleRes) throws InterruptedException {
        // The 210 ms sleep stays just over the double-click window, so two menu taps in a row are
        // never merged into one.
        Thread.sleep(210);
        // Fails with IndexOutOfBoundsException if no cell with this title is shown.
        cells(titleRes).get(0).performClick();
        settle();
    }

    /** Picks an entry of the popup the last tap opened. */
    protected void pick(int itemId) {
        // Takes the popup most recently created in the test, so a tap that opens no popup leaves
        // an older popup, or null, here.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }
}
