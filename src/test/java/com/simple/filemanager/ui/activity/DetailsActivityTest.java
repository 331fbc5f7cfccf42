/*
 * Checks the details screen for a folder reached from the browse screen. It builds a small tree
 * with a known byte total and modification time, long-presses the folder, and goes through the
 * More menu. It then builds DetailsActivity from the intent the browse screen asked to start and
 * reads its fields.
 */
package com.simple.filemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.simple.filemanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import app.storage.StorageUtils;

public class DetailsActivityTest extends BrowseTestBase {

    /** Opens Details from the browse screen's More menu for the long-pressed entry. */
    private View details(String name) throws Exception {
        longPress(name);
        tapMenu(R.string.menu_more);
        // The menu item id is a literal, so renumbering that menu entry breaks this lookup.
        pick(16390);
        // Robolectric only records the start request, so the test builds the activity from the
        // recorded intent itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        View screen = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get().getWindow().getDecorView();
        settle();
        return screen;
    }

    @Test
    public void showsNameFolderTotalDateAndAttributes() throws Exception {
        File docs = dir(root, "docs");
        write(docs, "a.txt", "abc");
        write(dir(docs, "sub"), "b.txt", "12345");
        // Set after both writes, because creating entries inside docs would move its modification
        // time again.
        docs.setLastModified(1600000000000L);
        open(root);
        View screen = details("docs");
        assertEquals("docs", text(screen, R.id.details_path));
        // 8 bytes is 3 from a.txt plus 5 from sub/b.txt, so the size must include files in nested
        // folders.
        assertEquals(app.getString(R.string.size, 8L), text(screen, R.id.details_size));
        assertEquals(StorageUtils.formatDateTime(app, 1600000000000L), text(screen, R.id.details_modification));
        assertEquals(app.getString(R.string.no), text(screen, R.id.details_isHidden));
        assertEquals(app.getString(R.string.yes), text(screen, R.id.details_isReadable));
        assertEquals(app.getString(R.string.yes), text(screen, R.id.details_isWritable));
    }
}
