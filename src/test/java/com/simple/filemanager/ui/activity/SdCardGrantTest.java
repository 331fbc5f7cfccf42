/*
 * Registers a removable SD card volume backed by a second temporary folder and installs a
 * SecurityManager that refuses non-read java.io access under the card unless
 * ExternalStorageProvider or StorageUtils is on the call stack. A file there is then copied, moved
 * and deleted through the browse screen. The first paste must ask for the document tree; once the
 * tree URI is returned, the paste, the move and the delete succeed only through the provider. The
 * guard is removed in finally so later tests keep normal file access.
 */
package com.simple.filemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;
import com.simple.filemanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FilePermission;
import java.nio.file.Files;
import java.security.Permission;

import app.storage.MountPointManager;
import app.storage.StorageUtils;

/** Paste onto an SD card that java.io may not write: the tree grant, then SAF. */
public class SdCardGrantTest extends BrowseTestBase {

    /**
     * The same authority registers the provider and builds the granted tree URI, so both must
     * match.
     */
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    /** The card's mount path has three segments, as /storage/ABCD on a device. */
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    /**
     * java.io may not write the card (only the list's attribute reads still answer); the documents
     * provider may, as on a device.
     */
    private static class CardGuard extends SecurityManager {
        private final String root;

        CardGuard(File card) {
            // The trailing slash keeps a sibling folder that shares the prefix from matching; the
            // check appends one to the path too, so the card root itself matches.
            root = card.getPath() + "/";
        }

        @Override
        public void checkPermission(Permission p) {
            // Refuses any action string other than exactly read, but only when neither allowed
            // class appears anywhere on the current stack.
            if (p instanceof FilePermission && !p.getActions().equals("read")
                    && (p.getName() + "/").startsWith(root)
                    && StackWalker.getInstance().walk(s -> s.noneMatch(
                            f -> f.getClassName().equals(ExternalStorageProvider.class.getName())
                                    || f.getClassName().equals(StorageUtils.class.getName())))) {
                throw new SecurityException("java.io may not write " + p.getName());
            }
        }

        @Override
        public void checkPermission(Permission p, Object context) {
            // Delegates so both overloads apply the same rule.
            checkPermission(p);
        }
    }

    @Test
    public void pasteAsksForTheTreeThenCopyMoveAndDeleteGoThroughSaf() throws Exception {
        File sd = card.getRoot();
        write(sd, "a.txt", "alpha");
        File music = dir(sd, "Music");
        File other = dir(sd, "Other");
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("ABCD-1234",
                sd, "SD card", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).setFsUuid("ABCD-1234").build());
        // Initialised again so the card volume added above is known.
        MountPointManager.getInstance().init(app);
        Robolectric.setupContentProvider(ExternalStorageProvider.class, AUTHORITY);
        // Installed only after the files are written, since write() and dir() above go through
        // java.io.
        System.setSecurityManager(new CardGuard(sd));
        try {
            open(sd);
            longPress("a.txt");
            tapMenu(R.string.menu_copy);
            tap("Music");
            tapMenu(R.string.menu_paste);
            // The first paste can't write the card, so it asks for a document tree and does no
            // copy.
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, "ABCD-1234:")));
            // The repeated paste, now with the tree granted, must write the copy through the
            // provider.
            tapMenu(R.string.menu_paste);
            assertEquals("alpha", new String(Files.readAllBytes(new File(music, "a.txt").toPath())));

            longPress("a.txt");
            tapMenu(R.string.menu_cut);
            // After the paste the screen is in Music; back returns to the card root, where Other
            // is shown.
            activity.onBackPressed();
            settle();
            tap("Other");
            tapMenu(R.string.menu_paste);
            assertFalse(new File(music, "a.txt").exists());

            longPress("a.txt");
            tapMenu(R.string.menu_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertFalse(new File(other, "a.txt").exists());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
