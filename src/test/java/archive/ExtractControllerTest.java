package archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simple.filemanager.AppHost;
import com.simple.filemanager.R;
import com.simple.filemanager.ui.activity.FileBrowseActivity;
import com.simple.filemanager.ui.widget.BottomMenuBar;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import androidx.recyclerview.widget.RecyclerView;
import file.category.FileCategory;
import file.category.FileEntry;
import file.category.FileType;
import ui.selection.SelectableListAdapter;
import ui.dialog.InputDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtractControllerTest {
    private File dir;
    private FileBrowseActivity activity;
    private final List<ActivityController<FileBrowseActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.host(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory());
        dir = new File(Environment.getExternalStorageDirectory(), "zips");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        for (ActivityController<FileBrowseActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the browse screen of type 1 (a folder's files) or 2 (a category's). */
    private void show(int type, Serializable content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowseActivity.class)
                .putExtra("extra_browse_type", type).putExtra("extra_file_content", content);
        screens.add(Robolectric.buildActivity(FileBrowseActivity.class, intent).setup());
        activity = screens.get(screens.size() - 1).get();
    }

    /** Opens the folder in the file list, unless a screen is open, and taps the archive's row. */
    private void tap(String name) throws Exception {
        if (activity == null) {
            show(1, dir.getPath());
        }
        RecyclerView list = activity.findViewById(R.id.file_list);
        int[] row = {-1};
        await(() -> {
            SelectableListAdapter<FileEntry> adapter = (SelectableListAdapter<FileEntry>) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (name.equals(adapter.getItem(i).name)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        list.findViewHolderForAdapterPosition(row[0]).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters text in the dialog on top and presses its positive button. */
    private InputDialog enter(String text) {
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            dialog.getInputView().setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void plainZipFromTheArchivesExtractsEveryEntryAndEndsOnTheFolderList() throws Exception {
        byte[] big = new byte[300000];
        new Random(1).nextBytes(big);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, "plain.zip")))) {
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/café.txt"));
            out.write("hello".getBytes());
            out.putNextEntry(new ZipEntry("b.bin"));
            out.write(big);
        }
        File folder = new File(dir, "plain");
        show(2, new FileCategory(FileType.ARCHIVE, R.string.category_archives, R.drawable.category_zip_holder));
        tap("plain.zip");
        enter(null);
        await(() -> folder.getPath().equals(activity.getMenuController().getCurrentPath()));
        assertEquals(folder.getPath(), activity.getMenuController().getCurrentPath());
        // The folder's list, its breadcrumb ending on it and the bar's Sort button (4096).
        RecyclerView list = activity.findViewById(R.id.file_list);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        ViewGroup crumbs = activity.findViewById(R.id.container);
        assertEquals("plain", ((TextView) crumbs.getChildAt(crumbs.getChildCount() - 1)).getText().toString());
        assertNotNull(((BottomMenuBar) activity.findViewById(R.id.bottom_menu_bar)).findItemById(4096));
        assertArrayEquals(new String[] {"café.txt"}, new File(folder, "sub").list());
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(folder, "sub/café.txt").toPath()));
        assertArrayEquals(big, Files.readAllBytes(new File(folder, "b.bin").toPath()));
    }

    /** A zip whose entry name is GBK without the UTF-8 flag. */
    private void zip(String name, String entry, String text) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, name)),
                Charset.forName("GBK"))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes());
        }
    }

    @Test
    public void existingFolderIsRefusedByNameAndAskedBeforeReplacing() throws Exception {
        zip("keep.zip", "新.txt", "new");
        File kept = new File(dir, "keep/old.txt");
        kept.getParentFile().mkdirs();
        kept.createNewFile();
        tap("keep.zip");
        InputDialog names = enter(null);
        assertTrue(names.isShowing());
        assertEquals("Extract", names.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("A folder with this name already exists",
                ((TextView) names.findViewById(R.id.error)).getText().toString());

        names.getInputView().setText("later");
        names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File later = new File(dir, "later/old.txt");
        later.getParentFile().mkdirs();
        later.createNewFile();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.extract_folder_exists, "later"),
                shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> new File(dir, "later").getPath().equals(activity.getMenuController().getCurrentPath()));
        assertTrue(kept.exists());
        assertFalse(later.exists());
        assertArrayEquals("new".getBytes(), Files.readAllBytes(new File(dir, "later/新.txt").toPath()));
    }

    @Test
    public void encryptedZipNeedsTheRightPasswordAndDamagedZipShowsItsError() throws Exception {
        File src = new File(dir, "secret.txt");
        Files.write(src.toPath(), "top secret".getBytes());
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        new ZipFile(new File(dir, "locked.zip"), "right".toCharArray()).addFile(src, params);
        Files.write(new File(dir, "broken.zip").toPath(), "PK\u0003\u0004 cut short".getBytes());
        File folder = new File(dir, "locked");
        zip("crc.zip", "data.txt", "some text that will not survive");
        RandomAccessFile raw = new RandomAccessFile(new File(dir, "crc.zip"), "rw");
        raw.seek(30 + "data.txt".length() + 3);
        raw.write(raw.read() ^ 0xff);
        raw.close();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, "big.zip")))) {
            for (int i = 0; i < 8; i++) {
                out.putNextEntry(new ZipEntry(i + ".bin"));
                out.write(new byte[8 << 20]);
            }
        }

        tap("locked.zip");
        enter("wrong");
        enter(null);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.extract_file_is_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "secret.txt").exists());

        tap("locked.zip");
        enter("right");
        enter(null);
        await(() -> folder.getPath().equals(activity.getMenuController().getCurrentPath()));
        assertArrayEquals("top secret".getBytes(), Files.readAllBytes(new File(folder, "secret.txt").toPath()));

        activity = null;
        tap("broken.zip");
        assertEquals(activity.getString(R.string.extract_input_type_is_not_supported),
                ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        tap("crc.zip");
        enter(null);
        await(() -> ShadowToast.getLatestToast() != null && !new File(dir, "crc").exists());
        assertEquals(activity.getString(R.string.extract_file_is_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "crc").exists());

        // Out of space, the zip work stops before the folder is deleted, so nothing is written after.
        ShadowStatFs.registerStats(dir, 100, 0, 0);
        ShadowToast.reset();
        tap("big.zip");
        enter(null);
        File big = new File(dir, "big");
        await(() -> ShadowToast.getLatestToast() != null && !big.exists());
        Thread.sleep(500);
        assertEquals(activity.getString(R.string.archive_error_disk_full), ShadowToast.getTextOfLatestToast());
        assertFalse(big.exists());
    }
}
