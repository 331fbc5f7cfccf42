/*
 * Tests FileOperation with the test class itself as its OperationListener, collecting the error
 * codes passed to showErrorMessage. One test stages copies with copyFiles and expects copyTo to
 * refuse a target inside the source folder and a file larger than the target's usable space,
 * reporting -2 and then -5. The other registers a media provider whose first query starts a second
 * scheduleMediaScan on another thread and stalls, then checks that no thread dies with an uncaught
 * exception.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.providers.media.MediaProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import app.mediastore.MediaStoreHelper;

import file.category.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class FileOperationTest implements FileOperation.OperationListener {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled in call order, so the assertion checks both which errors arose and the order they
     * came in.
     */
    private final List<Integer> errors = new ArrayList<>();
    private final FileOperation operation = new FileOperation(this);

    @Override
    public void onOperationEvent(FileOperation.OperationEvent event) {
    }

    @Override
    public void onCancelOperation() {
    }

    @Override
    public void showErrorMessage(int errorCode, int titleRes) {
        errors.add(errorCode);
    }

    @Override
    public Context getContext() {
        return RuntimeEnvironment.getApplication();
    }

    /** Entries as the list holds them. */
    private static ArrayList<FileEntry> entries(File... files) {
        // Only path, name and the directory flag are set; every other field keeps its default.
        ArrayList<FileEntry> list = new ArrayList<>();
        for (File file : files) {
            FileEntry entry = new FileEntry();
            entry.path = file.getPath();
            entry.name = file.getName();
            entry.directory = file.isDirectory();
            list.add(entry);
        }
        return list;
    }

    @Test
    public void folderIntoItselfIsNotPermittedAndTooBigHasNoSpace() throws Exception {
        File src = tmp.newFolder("src");
        File dst = tmp.newFolder("dst");
        operation.copyFiles(entries(src));
        // A destination below the source folder is refused, and copyTo returns false.
        assertFalse(operation.copyTo(new File(src, "inner").getPath()));
        try (RandomAccessFile big = new RandomAccessFile(new File(src, "big.bin"), "rw")) {
            // A length 1 GiB beyond the destination's usable space makes the space check fail
            // without copying anything.
            big.setLength(dst.getUsableSpace() + (1L << 30));
        }
        operation.copyFiles(entries(new File(src, "big.bin")));
        assertFalse(operation.copyTo(dst.getPath()));
        assertEquals(Arrays.asList(-2, -5), errors);
    }

    /** A rescan asked while a wait sees the host scan: that older wait ends quietly. */
    @Test
    public void rescanAskedWhileWaitingForTheHostScan() throws Exception {
        MediaStoreHelper helper = new MediaStoreHelper(getContext());
        List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions from any thread go into crashes instead of passing unseen; the
        // handler is cleared after the wait.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        int[] asked = {0};
        ShadowContentResolver.registerProviderInternal("media", new MediaProvider() {
            @Override
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[] {"volume"});
                // Only the first query, counted by asked, starts the competing call, parks for 400
                // ms and then reports the external volume; later queries get an empty cursor.
                if (asked[0]++ == 0) {
                    // The new wait finds no scan and runs it before this one sees the scan.
                    new Thread(helper::scheduleMediaScan).start();
                    LockSupport.parkNanos(400_000_000L);
                    c.addRow(new String[] {"external"});
                }
                return c;
            }
        });
        helper.scheduleMediaScan();
        // 800 ms covers the 400 ms park plus the second call's work before crashes is read.
        Thread.sleep(800);
        Thread.setDefaultUncaughtExceptionHandler(null);
        // An empty list means no thread threw.
        assertEquals(new ArrayList<>(), crashes);
    }
}
