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

    @Test
    public void rowIconShowsTheTypeThenTheThumbnail() throws Exception {
        File png = new File(Environment.getExternalStorageDirectory(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ExtraFilesAdapter adapter = new ExtraFilesAdapter(RuntimeEnvironment.getApplication());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        boolean[] loaded = {false};
        adapter.loadIcon(StorageUtils.getFileInfo(png.getPath()), view, () -> loaded[0] = true);
        assertEquals(R.drawable.category_pic_holder, shadowOf(view.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 100 && !loaded[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[0]);
        assertEquals(100, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        assertEquals(R.drawable.category_doc_holder, ExtraFilesAdapter.getFileIconRes("txt"));
        assertEquals(R.drawable.category_zip_holder, ExtraFilesAdapter.getFileIconRes("ZIP"));
        assertEquals(R.drawable.file_other_holder, ExtraFilesAdapter.getFileIconRes("xyz"));
    }
}
