/*
 * Gets its category and browse type from the setters, or from saved state after recreation, and
 * uses the category's display name as both root and current path of the base list. loadData runs
 * on the base's worker, queries MediaStore for the category and turns each row into a FileEntry
 * carrying its media id. applySearchFilter passes the query to the base search.
 */
package app.browse;

import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.media.MediaCategoryManager;
import app.media.SortSettings;
import app.storage.StorageUtils;
import file.category.FileCategory;
import file.category.FileEntry;

/**
 * The files of one category (browse type 2), from MediaStore in the SortSettings order, with the
 * rows, selection and bottom bar of the file list. The category's name stands as its path.
 */
public class CategoryListFragment extends FileListFragment {
    public static final String TAG = "CategoryListFragment";
    private FileCategory category;
    private int browseType;

    public static CategoryListFragment newInstance() {
        return new CategoryListFragment();
    }

    public void setCategory(FileCategory category) {
        this.category = category;
    }

    public void setBrowseType(int browseType) {
        this.browseType = browseType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After recreation the setters are not called again, so the values saved in
        // onSaveInstanceState are restored here, before super.onCreate.
        if (savedInstanceState != null) {
            category = (FileCategory) savedInstanceState.getSerializable("category");
            browseType = savedInstanceState.getInt("browse_type");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("category", category);
        outState.putInt("browse_type", browseType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // category must be set by now, through setCategory or restored state, or this line throws;
        // both paths are set before super.onActivityCreated runs.
        String name = StorageUtils.getCategoryName(getActivity(), category.getType());
        setRootPath(name);
        setCurrentPath(name);
        super.onActivityCreated(savedInstanceState);
        browseController.setPageType(browseType);
        browseController.updateToolbar();
    }

    public void applySearchFilter(String query) {
        search(query);
    }

    @Override
    protected List<FileEntry> loadData() {
        List<FileEntry> entries = new ArrayList<>();
        Cursor cursor = MediaCategoryManager.getInstance().queryCategory(category.getType(),
                SortSettings.getInstance(context).getSortMode());
        // A null cursor gives an empty list rather than an error.
        if (cursor == null) {
            return entries;
        }
        while (cursor.moveToNext()) {
            // Column 1 holds the file path and column 0 the MediaStore id; rows for which
            // getFileInfo returns null are left out.
            FileEntry entry = StorageUtils.getFileInfo(cursor.getString(1));
            if (entry != null) {
                entry.mediaId = cursor.getLong(0);
                entries.add(entry);
            }
        }
        cursor.close();
        return entries;
    }
}
