/*
 * Checks that MediaCategoryManager puts each seeded file in exactly its category and adds up
 * counts and sizes. createFiles, which the browse screen test also uses, lays out one file per
 * kind under external storage and creates MediaProvider under the media authority. list reads
 * column 1 of queryCategory as paths and sorts the file names, so the comparison does not depend
 * on query order.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Environment;

import com.android.providers.media.MediaProvider;

import file.category.FileType;
import file.category.SortMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaCategoryManagerTest {

    /** One file of each kind under the storage volume; a.jpg is a month old, big.bin 11 MiB. */
    public static void createFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        String[] names = {"pics/a.jpg", "pics/b.png", "music/c.mp3", "movies/d.mp4", "docs/e.txt",
                "f.apk", "g.zip", "big.bin", "Download/h.pdf", "DownloadOld/i.pdf"};
        for (String name : names) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // 11 << 20 is 11 MiB, the only file expected in the big-file category; every other
                // file is 100 bytes.
                out.setLength(name.equals("big.bin") ? 11 << 20 : 100);
            }
        }
        // Thirty days back, in milliseconds, keeps a.jpg out of the recent-files result below.
        new File(root, "pics/a.jpg").setLastModified(System.currentTimeMillis() - 30L * 86400000);
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    private static String list(MediaCategoryManager manager, FileType type) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = manager.queryCategory(type, SortMode.NAME)) {
            while (cursor.moveToNext()) {
                // Column 1 is read as a path, and only its last segment is compared.
                names.add(new File(cursor.getString(1)).getName());
            }
        }
        Collections.sort(names);
        return String.join(",", names);
    }

    @Test
    public void eachCategoryListsExactlyItsFiles() throws Exception {
        createFiles();
        MediaCategoryManager manager = new MediaCategoryManager(RuntimeEnvironment.getApplication());
        assertEquals("a.jpg,b.png", list(manager, FileType.IMAGE));
        assertEquals("c.mp3", list(manager, FileType.AUDIO));
        assertEquals("d.mp4", list(manager, FileType.VIDEO));
        assertEquals("e.txt", list(manager, FileType.DOCUMENT));
        assertEquals("f.apk", list(manager, FileType.APK));
        assertEquals("g.zip", list(manager, FileType.ARCHIVE));
        assertEquals("big.bin", list(manager, FileType.BIG_FILE));
        // The expected set leaves out the month-old a.jpg and also the recent files that are not
        // audio, video or images, such as e.txt and f.apk.
        assertEquals("b.png,c.mp3,d.mp4", list(manager, FileType.NEW_FILE));
        // Only Download/h.pdf counts; DownloadOld/i.pdf shows that the folder must match as a
        // whole name, not as a prefix.
        assertEquals("h.pdf", list(manager, FileType.DOWNLOAD));

        // Loading twice must not double the counts: the image total stays 2.
        manager.loadCategories();
        manager.loadCategories();
        assertEquals(2, manager.getCategories().get(FileType.IMAGE).getTotal());
        // The big-file size is the single 11 MiB file.
        assertEquals(11 << 20, manager.getCategories().get(FileType.BIG_FILE).getSize());
    }
}
