/*
 * Renders the main page over a storage folder holding one 2048-byte image, audio file and
 * document, then reads the screen back as all visible TextView texts joined with '|'. The tests
 * match that string for the usage line, category counts and new photos. They also follow entries
 * to the screens they start and mount a second volume to see usage change. AppHost.host prepares
 * the app on the folder before the activity is built, and AppHost.settle runs before anything is
 * read.
 */
package com.simple.filemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simple.filemanager.AppHost;
import com.simple.filemanager.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainPageActivity activity;

    @Before
    public void start() throws Exception {
        // Each file is 2048 bytes, so every non-empty category shows 1 · 2.0 KB.
        for (String name : new String[] {"DCIM/a.jpg", "Music/b.mp3", "Documents/c.txt"}) {
            File file = new File(folder.getRoot(), name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[2048]);
        }
        AppHost.host(RuntimeEnvironment.getApplication(), folder.getRoot());
        activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        AppHost.settle(activity);
    }

    /**
     * Texts come in depth-first view order, each followed by '|'.
     */
    private static String texts(Activity screen) {
        StringBuilder out = new StringBuilder();
        collect(screen.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that isn't visible is skipped together with everything under it, so hidden text
        // never appears.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        // A view that isn't a ViewGroup fails the condition at once, so leaf views recurse no
        // further.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the view and shows the screen it starts, as Android would. */
    private String open(View view) throws Exception {
        // The next screen's class is loaded by name from the recorded intent; it is destroyed once
        // its texts are read.
        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        AppHost.settle(next.get());
        String texts = texts(next.get());
        next.destroy();
        return texts;
    }

    @Test
    public void showsStorageCategoriesAndNewPhotos() {
        String screen = texts(activity);
        // (?s) lets .* cross line breaks; both sizes accept any number and unit prefix, because
        // they depend on the host disk.
        assertTrue(screen, screen.matches("(?s).*[0-9.]+ [KMGT]?B used \\(total [0-9.]+ [KMGT]?B\\).*"));
        // Videos reads 0 · 0 B because no video file was written.
        assertTrue(screen, screen.contains("Images|1 · 2.0 KB|Audio|1 · 2.0 KB|Videos|0 · 0 B|Documents|1 · 2.0 KB|"));
        assertTrue(screen, screen.contains("New photos|a.jpg|"));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        assertTrue(open(activity.findViewById(R.id.main_local_storage)).contains("DCIM|"));
        // The grid is the category container's first child; index 1 is the Audio cell, following
        // the order Images, Audio, Videos, Documents.
        ViewGroup grid = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.activity_main_category)).getChildAt(0);
        String audio = open(grid.getChildAt(1));
        assertTrue(audio, audio.contains("Audio|") && audio.contains("b.mp3|") && !audio.contains("a.jpg|"));
        // The photo entry is the parent of its name view, so the tap lands on the whole item.
        View photo = (View) activity.findViewById(R.id.displayName).getParent();
        String photos = open(photo);
        assertTrue(photos, photos.contains("New photos|") && photos.contains("a.jpg|") && !photos.contains("b.mp3|"));
        assertTrue(open(activity.findViewById(R.id.main_ftp_service)).startsWith("FTP server|"));
    }

    @Test
    public void mountedVolumeRefreshesUsage() throws Exception {
        String before = ((TextView) activity.findViewById(R.id.memory_text)).getText().toString();
        File sd = folder.newFolder("sd");
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("sd",
                sd, "SD", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // Announces the mount with the card's file URI so the page recomputes usage to include the
        // new volume.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
        AppHost.settle(activity);
        assertNotEquals(before, ((TextView) activity.findViewById(R.id.memory_text)).getText().toString());
    }
}
