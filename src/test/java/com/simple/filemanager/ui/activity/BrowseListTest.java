/*
 * Exercises the browse screen's list through BrowseTestBase helpers. Each test writes files under
 * root, opens it, and compares the names shown in order, texts in a row, or the intent that was
 * started. The tests cover hidden-file toggles, the sort choices, folder navigation across
 * recreation, back and breadcrumbs, search at the root, and opening a file.
 */
package com.simple.filemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SearchView;

import com.simple.filemanager.R;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import app.storage.FileSizeUtils;
import app.storage.StorageUtils;

public class BrowseListTest extends BrowseTestBase {

    @Test
    public void listsEntriesWithNamesSizesAndDates() throws Exception {
        File docs = dir(root, "docs");
        write(docs, "a.txt", "a");
        File notes = write(root, "notes.txt", "hello");
        // A fixed timestamp lets the row's date be compared with formatDateTime of the same value.
        // "hello" gives a size of 5 bytes.
        notes.setLastModified(1600000000000L);
        open(root);
        assertEquals(Arrays.asList("docs", "notes.txt"), names());
        // A folder row shows its entry count in parentheses: docs holds one file, so "(1)".
        assertEquals("(1)", text(row("docs"), R.id.tv_play));
        assertEquals(FileSizeUtils.formatSizeBinary(5), text(row("notes.txt"), R.id.tv_start));
        assertEquals(StorageUtils.formatDateTime(activity, 1600000000000L), text(row("notes.txt"), R.id.tv_start_hour));
    }

    @Test
    public void hiddenFilesShowOnlyAfterTheToggle() throws Exception {
        write(root, ".secret", "s");
        write(root, "a.txt", "a");
        open(root);
        // The dot file is absent by default and appears after the first menu item; the second item
        // removes it from the list again.
        assertEquals(Arrays.asList("a.txt"), names());
        tapMenu(R.string.menu_show_hidden_file);
        assertEquals(Arrays.asList(".secret", "a.txt"), names());
        tapMenu(R.string.menu_show_builtin_file);
        assertEquals(Arrays.asList("a.txt"), names());
    }

    @Test
    public void sortByNameDateSizeAndType() throws Exception {
        // Every file gets a distinct size, date and extension, so each sort choice gives its own
        // order. The expected lists match descending date (a, c, b), descending size (b, a, c),
        // extension (apk, txt, zip) and, last, name order again.
        write(root, "b.zip", "12345").setLastModified(1000000000000L);
        write(root, "a.txt", "123").setLastModified(1200000000000L);
        write(root, "c.apk", "1").setLastModified(1100000000000L);
        open(root);
        assertEquals(Arrays.asList("a.txt", "b.zip", "c.apk"), names());
        tapMenu(R.string.menu_sort);
        pick(4097);
        assertEquals(Arrays.asList("a.txt", "c.apk", "b.zip"), names());
        tapMenu(R.string.menu_sort);
        pick(4099);
        assertEquals(Arrays.asList("b.zip", "a.txt", "c.apk"), names());
        tapMenu(R.string.menu_sort);
        pick(4100);
        assertEquals(Arrays.asList("c.apk", "a.txt", "b.zip"), names());
        tapMenu(R.string.menu_sort);
        pick(4098);
        assertEquals(Arrays.asList("a.txt", "b.zip", "c.apk"), names());
    }

    @Test
    public void folderOpensInPlaceKeepsAcrossRecreationAndBackOrBreadcrumbGoesUp() throws Exception {
        // Pho begins the volume's name, Phone.
        write(dir(dir(root, "Pho"), "sub"), "deep.txt", "d");
        write(root, "top.txt", "t");
        open(root);
        tap("Pho");
        assertEquals(Arrays.asList("sub"), names());
        // recreate replaces the activity instance, so the field is refreshed; the opened folder
        // must survive the recreation.
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals(Arrays.asList("sub"), names());
        // Back goes up one level, from Pho to the root listing.
        activity.onBackPressed();
        settle();
        assertEquals(Arrays.asList("Pho", "top.txt"), names());
        tap("Pho");
        tap("sub");
        assertEquals(Arrays.asList("deep.txt"), names());
        // Tapping breadcrumb child 1 from Pho/sub returns to the folder whose only entry is sub.
        android.view.ViewGroup crumbs = activity.findViewById(R.id.container);
        crumbs.getChildAt(1).performClick();
        settle();
        assertEquals(Arrays.asList("sub"), names());
    }

    @Test
    public void searchAtTheRootNarrowsTheListByNameAndAFoundFolderOpensUnfiltered() throws Exception {
        write(root, "report.txt", "r");
        write(root, "photo.jpg", "p");
        write(dir(root, "reps"), "inner.jpg", "i");
        // The query is set without submitting it; "rep" keeps reps and report.txt but drops
        // photo.jpg. Opening reps then lists inner.jpg, which does not match the query.
        open(root);
        ((SearchView) activity.findViewById(R.id.search)).setQuery("rep", false);
        settle();
        assertEquals(Arrays.asList("reps", "report.txt"), names());
        tap("reps");
        assertEquals(Arrays.asList("inner.jpg"), names());
    }

    @Test
    public void aFileOpensWithAViewIntentOfItsMimeType() throws Exception {
        write(root, "notes.txt", "hello");
        open(root);
        tap("notes.txt");
        // The type comes from the .txt extension, giving text/plain.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }
}
