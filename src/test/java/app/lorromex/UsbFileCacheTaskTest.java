/*
 * Tests how files on a USB drive are opened and shared through a copy in the internal cache. Setup
 * builds a plain activity and puts a UsbOtgManager rooted at a temporary folder into
 * MountPointManager's private provider field by reflection; teardown releases the manager again.
 * awaitStarted polls the main looper until the activity records a started intent, because copying
 * finishes after the call returns. One test checks that an existing cache copy is reused rather
 * than rewritten; the other shares several files, then adds one larger than the cache's free
 * space, which must bring up the not-enough-space dialog and give checkCache a result of 4.
 */
package app.lorromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.simple.filemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import app.storage.FileOpener;
import app.storage.MountPointManager;
import app.storage.StorageUtils;
import file.category.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class UsbFileCacheTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private File usb;

    /** Stands in for the API-23 volume scan, which builds the manager for a USB drive. */
    @Before
    public void mountUsb() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        usb = tmp.newFolder("usb");
        // Reflection is needed because provider is private; setting it makes the temporary folder
        // count as a mounted USB path.
        Field provider = MountPointManager.class.getDeclaredField("provider");
        provider.setAccessible(true);
        provider.set(MountPointManager.getInstance(),
                new UsbOtgManager(activity, "usb.documents", "1234-ABCD", usb.getPath()));
    }

    @After
    public void unmount() {
        // Releasing the singleton keeps the injected provider from reaching later tests.
        MountPointManager.getInstance().release();
    }

    private File write(String name, String text) throws Exception {
        return Files.write(new File(usb, name).toPath(), text.getBytes()).toFile();
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent intent = null;
        // Up to 500 rounds of 10 ms, about 5 s; null comes back if nothing started, and the
        // caller's next dereference then fails.
        for (int i = 0; i < 500 && intent == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void openCopiesIntoCacheOnceAndOpensTheCopy() throws Exception {
        File song = write("song.txt", "la la");
        // The cache copy keeps the source file's name inside the cache directory.
        File copy = new File(UsbOtgManager.getCacheDir(), "song.txt");
        FileOpener.openFile(activity, song.getPath(), false);
        Intent view = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The copy holds the same bytes as the USB file, and the view intent carries the
        // text/plain type.
        assertEquals("la la", new String(Files.readAllBytes(copy.toPath())));

        // Stamping the copy with time 1000 detects a rewrite: a second open that copied again
        // would change the stamp.
        assertTrue(copy.setLastModified(1000));
        FileOpener.openFile(activity, song.getPath(), false);
        assertEquals(Intent.ACTION_VIEW, awaitStarted().getAction());
        // Still 1000, so the second open used the existing copy.
        assertEquals(1000, copy.lastModified());
    }

    @Test
    public void shareCopiesIntoCacheAndReportsNotEnoughSpace() throws Exception {
        ArrayList<FileEntry> files = new ArrayList<>();
        files.add(StorageUtils.getFileInfo(write("a.txt", "a").getPath()));
        files.add(StorageUtils.getFileInfo(write("b.txt", "b").getPath()));
        // createShareIntent returns null here, and the chooser arrives later as a started activity
        // once copying ends.
        assertNull(FileOpener.createShareIntent(files, activity));
        Intent chooser = awaitStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue(new File(UsbOtgManager.getCacheDir(), "b.txt").exists());

        File big = new File(usb, "big.bin");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // Extending the file 1 GiB past the cache's free space makes sure it cannot fit.
            raf.setLength(new File(UsbOtgManager.getCacheDir()).getFreeSpace() + (1L << 30));
        }
        files.add(StorageUtils.getFileInfo(big.getPath()));
        FileOpener.createShareIntent(files, activity);
        // Waits while the newest dialog is still the progress dialog; the loop ends when another
        // alert takes its place.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.hint_openfile_usb_notenough_internal_storage),
                shadowOf(dialog).getMessage().toString());

        // The cache is now empty, so a.txt misses first; big.bin after it still counts.
        UsbFileCacheTask task = new UsbFileCacheTask(activity, files, UsbOtgManager.getCacheDir()) {
            @Override
            public void onResultReady() {
            }
        };
        // checkCache is called directly on this thread, and with onResultReady empty nothing else
        // reacts; the test expects 4 for this list with the oversized file.
        task.checkCache();
        assertEquals(4, task.result);
    }
}
