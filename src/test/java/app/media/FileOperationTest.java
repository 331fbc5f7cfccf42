package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import file.category.FileEntry;
import file.category.SortMode;

@RunWith(RobolectricTestRunner.class)
public class FileOperationTest implements FileOperation.OperationListener {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Integer> errors = new ArrayList<>();
    private int ended;
    private final FileOperation operation = new FileOperation(this);

    @Override
    public void onOperationEvent(FileOperation.OperationEvent event) {
    }

    @Override
    public void onCancelOperation() {
        ended++;
    }

    @Override
    public void showErrorMessage(int errorCode, int titleRes) {
        errors.add(errorCode);
    }

    @Override
    public Context getContext() {
        return RuntimeEnvironment.getApplication();
    }

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && ended < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, ended);
    }

    private static File write(File dir, String name, String text) throws Exception {
        return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** As the list shows them: key the full path, path the name, selected a folder. */
    private static ArrayList<FileEntry> entries(File... files) {
        ArrayList<FileEntry> list = new ArrayList<>();
        for (File file : files) {
            FileEntry entry = new FileEntry();
            entry.key = file.getPath();
            entry.path = file.getName();
            entry.selected = file.isDirectory();
            list.add(entry);
        }
        return list;
    }

    @Test
    public void copyMoveRenameCreateDeleteWithExistsErrors() throws Exception {
        File src = tmp.newFolder("src");
        File dst = tmp.newFolder("dst");
        File moved = tmp.newFolder("moved");
        File a = write(src, "a.txt", "alpha");
        File sub = new File(src, "sub");
        sub.mkdir();
        write(sub, "b.txt", "beta");

        operation.copyFiles(entries(a, sub));
        assertTrue(operation.copyTo(dst.getPath()));
        await(1);
        assertEquals("beta", read(new File(dst, "sub/b.txt")));
        assertTrue(a.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dst, "sub/b.txt").getPath()));
        operation.copyFiles(entries(a));
        assertTrue(operation.copyTo(dst.getPath()));
        await(2);

        operation.cutFiles(entries(new File(dst, "a.txt")));
        assertFalse(operation.canPaste(dst.getPath()));
        assertTrue(operation.canPaste(moved.getPath()));
        assertTrue(operation.moveTo(moved.getPath()));
        await(3);
        assertFalse(new File(dst, "a.txt").exists());
        assertEquals("alpha", read(new File(moved, "a.txt")));

        operation.renameFile(entries(new File(moved, "a.txt")).get(0), "c.txt");
        await(4);
        write(moved, "d.txt", "delta");
        operation.renameFile(entries(new File(moved, "c.txt")).get(0), "d.txt");
        await(5);
        assertEquals("alpha", read(new File(moved, "c.txt")));

        operation.createFolder(moved.getPath(), "new");
        await(6);
        assertTrue(new File(moved, "new").isDirectory());
        operation.createFolder(moved.getPath(), "new");
        await(7);

        assertTrue(operation.deleteFiles(entries(new File(dst, "sub"))));
        await(8);
        assertFalse(new File(dst, "sub").exists());
        assertEquals(Arrays.asList(-4, -4, -4), errors);
    }

    @Test
    public void folderIntoItselfIsNotPermittedAndTooBigHasNoSpace() throws Exception {
        File src = tmp.newFolder("src");
        File dst = tmp.newFolder("dst");
        operation.copyFiles(entries(src));
        assertFalse(operation.copyTo(new File(src, "inner").getPath()));
        try (RandomAccessFile big = new RandomAccessFile(new File(src, "big.bin"), "rw")) {
            big.setLength(dst.getUsableSpace() + (1L << 30));
        }
        operation.copyFiles(entries(new File(src, "big.bin")));
        assertFalse(operation.copyTo(dst.getPath()));
        assertEquals(Arrays.asList(-2, -5), errors);
    }

    @Test
    public void sortIndexFollowsPopupOrder() {
        SortSettings settings = SortSettings.getInstance(getContext());
        SortMode[] popupOrder = {SortMode.NAME, SortMode.DATE, SortMode.SIZE, SortMode.TYPE};
        for (int i = 0; i < popupOrder.length; i++) {
            settings.setSortMode(popupOrder[i]);
            assertEquals(i, settings.getSortIndex());
        }
        assertEquals(SortMode.TYPE, SortSettings.getInstance(getContext()).getSortMode());
    }
}
