/*
 * Drives the browse screen's file operations: new folder, selection mode, copy, cut and paste,
 * delete, rename, share, and cancelling a long copy. Each test checks both what is shown (dialogs,
 * errors, toasts, counts) and what is on disk. enter types into the latest input dialog, presses
 * OK and returns that dialog's error text. Because a refused name leaves the same dialog open,
 * calling enter again retries within it.
 */
package com.simple.filemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.simple.filemanager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ui.dialog.InputDialog;

public class BrowseOperationsTest extends BrowseTestBase {

    /** Types into the open input dialog and presses OK; returns the error it shows. */
    private String enter(String name) {
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.getInputView().setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The error is read from the dialog's own view, not from the activity.
        return text(dialog.getWindow().getDecorView(), R.id.error);
    }

    @Test
    public void newFolderWithEmptyNameAndExistsErrors() throws Exception {
        dir(root, "docs");
        open(root);
        tapMenu(R.string.menu_create_folder);
        // A name of only spaces counts as empty and an existing name is refused; only the third
        // entry creates the folder.
        assertEquals(activity.getString(R.string.empty_name), enter("  "));
        assertEquals(activity.getString(R.string.folder_exist), enter("docs"));
        enter("fresh");
        assertTrue(new File(root, "fresh").isDirectory());
        assertEquals(Arrays.asList("docs", "fresh"), names());
    }

    @Test
    public void longPressStartsSelectionWithACountSelectAllAndBackEndsIt() throws Exception {
        write(root, "a.txt", "a");
        write(root, "b.txt", "b");
        open(root);
        longPress("a.txt");
        // A long press selects that one row and shows a count of "1".
        assertEquals(activity.getString(R.string.number_checked, "1"), text(activity.getWindow().getDecorView(), R.id.selected_count));
        activity.findViewById(R.id.select_all).performClick();
        settle();
        assertEquals(activity.getString(R.string.number_checked, "2"), text(activity.getWindow().getDecorView(), R.id.selected_count));
        assertEquals(activity.getString(R.string.unselect_all), text(activity.getWindow().getDecorView(), R.id.select_all));
        // A full key press, down then up, leaves selection mode. The browse view is visible again
        // and the normal menu shows one sort cell.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browse_view).getVisibility());
        assertEquals(1, cells(R.string.menu_sort).size());
    }

    @Test
    public void cutThenPasteMovesTheBytesAndCancelLeavesThem() throws Exception {
        File a = write(root, "a.txt", "alpha");
        File dst = dir(root, "dst");
        open(root);
        longPress("a.txt");
        // Cancel after copy drops the pending copy: the file stays and nothing reaches dst.
        tapMenu(R.string.menu_copy);
        tapMenu(R.string.menu_cancel);
        assertTrue(a.exists());
        assertFalse(new File(dst, "a.txt").exists());
        longPress("a.txt");
        // Cut, then opening dst and pasting, moves the file: the source is gone and its bytes
        // arrive unchanged.
        tapMenu(R.string.menu_cut);
        tap("dst");
        tapMenu(R.string.menu_paste);
        assertFalse(a.exists());
        assertEquals("alpha", new String(Files.readAllBytes(new File(dst, "a.txt").toPath())));
        assertEquals(Arrays.asList("a.txt"), names());
    }

    @Test
    public void deleteAsksThenDeletes() throws Exception {
        File a = write(root, "a.txt", "a");
        write(root, "b.txt", "b");
        open(root);
        longPress("a.txt");
        tapMenu(R.string.menu_delete);
        // The file must still exist while the confirmation is open; only the positive button
        // deletes it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(a.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(a.exists());
        assertEquals(Arrays.asList("b.txt"), names());
    }

    @Test
    public void renameWithExistsErrorAndExtensionWarning() throws Exception {
        write(root, "a.txt", "a");
        write(root, "b.txt", "b");
        open(root);
        longPress("a.txt");
        tapMenu(R.string.menu_more);
        pick(16389);
        // An existing name is refused. A new extension gets a warning on the first OK and is
        // accepted on the second, which renames the file to c.md.
        assertEquals(activity.getString(R.string.folder_exist), enter("b.txt"));
        assertEquals(activity.getString(R.string.same_extension_warning), enter("c.md"));
        enter("c.md");
        assertTrue(new File(root, "c.md").exists());
        assertEquals(Arrays.asList("b.txt", "c.md"), names());
    }

    @Test
    public void shareBuildsSendOrSendMultipleChooserAndRefusesFolders() throws Exception {
        dir(root, "docs");
        write(root, "a.txt", "a");
        write(root, "b.txt", "b");
        open(root);
        longPress("a.txt");
        tapMenu(R.string.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // During selection, tapping b.txt adds it, so two files share through ACTION_SEND_MULTIPLE
        // instead of ACTION_SEND.
        longPress("a.txt");
        tap("b.txt");
        tapMenu(R.string.menu_share);
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        longPress("docs");
        tapMenu(R.string.menu_share);
        assertEquals("This operation does not work on folders",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void shareOfMoreThanAHundredFilesIsRefusedAndKeepsTheSelection() throws Exception {
        // i runs from 0 to 100 inclusive, which makes 101 files, one over a hundred. The share is
        // refused with a toast and the count stays at 101.
        for (int i = 0; i <= 100; i++) {
            write(root, i + ".txt", "x");
        }
        open(root);
        longPress("0.txt");
        activity.findViewById(R.id.select_all).performClick();
        settle();
        tapMenu(R.string.menu_share);
        assertEquals(activity.getString(R.string.share_file_too_much), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.number_checked, "101"), text(activity.getWindow().getDecorView(), R.id.selected_count));
    }

    /** The copy pauses 200 ms after every 31 files, so it still runs when Cancel is pressed. */
    @Test
    public void cancelAfterARecreationStopsTheRunningCopy() throws Exception {
        // With a 200 ms pause after every 31 files, 2000 files take at least 64 pauses, about 12.8
        // s. That keeps the copy running across the recreation.
        File src = dir(root, "src");
        for (int i = 0; i < 2000; i++) {
            write(src, i + ".txt", "x");
        }
        dir(root, "dst");
        open(root);
        longPress("src");
        tapMenu(R.string.menu_copy);
        tap("dst");
        Thread.sleep(210);
        cells(R.string.menu_paste).get(0).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Recreating dismisses the dialog of the old activity, and the new activity shows its own,
        // whose negative button cancels the copy.
        activity = controller.recreate().get();
        assertFalse(shown.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Keeps pumping the looper until the menu controller reports that the copy has stopped.
        while (activity.getMenuController().isWorking()) {
            settle();
        }
        // Fewer than 2000 copied entries shows the cancel cut the copy short.
        assertTrue(new File(root, "dst/src").list().length < 2000);
    }
}
