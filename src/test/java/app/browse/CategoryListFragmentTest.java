/*
 * Drives the image category browse screen end to end under Robolectric: it grants storage
 * permissions, seeds files through MediaCategoryManagerTest.createFiles, starts FileBrowseActivity
 * with a FileCategory extra and then reads the fragment's adapter. The helper shown polls the main
 * looper until the list matches, because the list may fill after setup returns, and click walks
 * the view tree to press a labelled menu item. The test checks that the list survives a recreate,
 * that a search query narrows it and closing search restores it, and that deleting a long-pressed
 * row asks with the image-specific title and removes the file from disk.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.simple.filemanager.R;
import com.simple.filemanager.ui.activity.FileBrowseActivity;

import app.media.MediaCategoryManagerTest;
import file.category.FileCategory;
import file.category.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryListFragmentTest {

    /** The names the list shows once it settles on the expected ones (or after 5 s). */
    private static String shown(CategoryListFragment fragment, String expected) throws InterruptedException {
        String names = null;
        // Up to 100 rounds of 50 ms give the 5 s limit; the loop stops early once the joined names
        // equal the expected string, and otherwise returns whatever it saw last so the assertion
        // reports it.
        for (int i = 0; i < 100 && !expected.equals(names); i++) {
            Thread.sleep(50);
            // Idling the main looper runs posted work, so the adapter holds any delivered results
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> list = new ArrayList<>();
            for (int j = 0; j < fragment.adapter.getItemCount(); j++) {
                list.add(fragment.adapter.getItem(j).name);
            }
            // Joining with commas makes rows a.jpg and b.png read "a.jpg,b.png", which one
            // assertEquals can compare.
            names = String.join(",", list);
        }
        return names;
    }

    /**
     * Depth-first search for a TextView whose text equals the label; it returns true at the first
     * view it clicks, and false if nothing matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The label itself may carry no listener, so the click goes to the nearest ancestor
            // that has one.
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void categoryListsItsFilesSearchNarrowsAndDeleteSpeaksOfItsType() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaCategoryManagerTest.createFiles();
        // Browse type 2 with a FileCategory opens the category list, here for images.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowseActivity.class)
                .putExtra("extra_browse_type", 2)
                .putExtra("extra_file_content", new FileCategory(FileType.IMAGE, R.string.category_images,
                        R.drawable.category_pic_holder));
        ActivityController<FileBrowseActivity> controller =
                Robolectric.buildActivity(FileBrowseActivity.class, intent).setup();
        CategoryListFragment fragment = (CategoryListFragment) controller.get().getFragmentManager()
                .findFragmentByTag(CategoryListFragment.TAG);
        assertEquals("a.jpg,b.png", shown(fragment, "a.jpg,b.png"));

        // recreate builds a new activity, so the fragment must be looked up again by tag; the old
        // reference belongs to the destroyed one.
        FileBrowseActivity activity = controller.recreate().get();
        fragment = (CategoryListFragment) activity.getFragmentManager().findFragmentByTag(CategoryListFragment.TAG);
        assertEquals("a.jpg,b.png", shown(fragment, "a.jpg,b.png"));

        SearchView search = activity.findViewById(R.id.search);
        // Passing false sets the query without submitting it, so the list is expected to filter on
        // the text change alone.
        search.setQuery("b", false);
        assertEquals("b.png", shown(fragment, "b.png"));
        activity.findViewById(R.id.search_close_button).performClick();
        assertEquals("a.jpg,b.png", shown(fragment, "a.jpg,b.png"));

        // Row 1 is b.png in the list just checked; the long press starts selection so the bottom
        // bar offers delete.
        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.findViewById(R.id.bottom_menu_bar), activity.getString(R.string.menu_delete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title must be the image-specific confirmation string, which ties the dialog to the
        // category's type.
        assertEquals(activity.getString(R.string.confirm_delete_image), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("a.jpg", shown(fragment, "a.jpg"));
        // Beyond the list update, the file itself must be gone from storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "pics/b.png").exists());
        controller.pause().stop().destroy();
    }
}
