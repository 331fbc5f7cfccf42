package app.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import file.category.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class FileOpenerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ArrayList<FileEntry> entries(String... names) throws Exception {
        ArrayList<FileEntry> list = new ArrayList<>();
        for (String name : names) {
            list.add(StorageUtils.getFileInfo(tmp.newFile(name).getPath()));
        }
        return list;
    }

    @Test
    public void opensWithViewIntentOfItsMimeType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = tmp.newFile("notes.txt");
        FileOpener.openFile(app, file.getPath(), false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("notes.txt", intent.getData().getLastPathSegment());
    }

    @Test
    public void sharesOneWithSendAndSeveralWithSendMultiple() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent one = FileOpener.createShareIntent(entries("a.txt"), app);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("text/plain", one.getType());
        assertEquals("a.txt", ((Uri) one.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        Intent images = FileOpener.createShareIntent(entries("b.jpg", "c.png"), app);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        assertEquals("image/*", images.getType());
        assertEquals(2, images.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("*/*", FileOpener.createShareIntent(entries("d.txt", "e.jpg"), app).getType());
    }
}
