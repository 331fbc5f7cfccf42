/*
 * Checks that ExtraFilesAdapter first shows a type placeholder and then a scaled thumbnail for an
 * image row, and that it maps extensions to icon resources. thumbnailWidth writes a square PNG,
 * calls loadIcon with a callback and polls the main looper until that callback runs. Deleting the
 * file from the media store between two calls makes the second, larger image yield a fresh
 * thumbnail.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.simple.filemanager.R;

import app.mediastore.MediaStoreHelper;
import app.storage.StorageUtils;
import file.category.FileEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExtraFilesAdapterTest {

    /** Writes a square png of this size at p.png and returns the width of the thumbnail its row shows. */
    private static int thumbnailWidth(ExtraFilesAdapter adapter, int size) throws Exception {
        // Both calls write the same path, so the second would get the first thumbnail if that were
        // still kept.
        File png = new File(Environment.getExternalStorageDirectory(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        boolean[] loaded = {false};
        adapter.loadIcon(StorageUtils.getFileInfo(png.getPath()), view, () -> loaded[0] = true);
        // Right after loadIcon, before any idling, the view must already hold the image
        // placeholder.
        assertEquals(R.drawable.category_pic_holder, shadowOf(view.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 100 && !loaded[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[0]);
        // The loaded bitmap's width; the expected values are half the PNG's size.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void rowIconShowsTheTypeThenTheThumbnail() throws Exception {
        ExtraFilesAdapter adapter = new ExtraFilesAdapter(RuntimeEnvironment.getApplication());
        // A 200 px image gives a 100 px thumbnail.
        assertEquals(100, thumbnailWidth(adapter, 200));
        // Deleted and replaced under the same name: the delete drops the old thumbnail.
        new MediaStoreHelper(RuntimeEnvironment.getApplication())
                .deleteFileInMediaStore(new File(Environment.getExternalStorageDirectory(), "p.png").getPath());
        assertEquals(150, thumbnailWidth(adapter, 300));

        // "ZIP" maps like a zip, so case does not matter, and an unknown extension falls back to
        // the generic icon.
        assertEquals(R.drawable.category_doc_holder, ExtraFilesAdapter.getFileIconRes("txt"));
        assertEquals(R.drawable.category_zip_holder, ExtraFilesAdapter.getFileIconRes("ZIP"));
        assertEquals(R.drawable.file_other_holder, ExtraFilesAdapter.getFileIconRes("xyz"));
    }
}
