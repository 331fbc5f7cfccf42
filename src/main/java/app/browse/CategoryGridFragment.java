/*
 * Builds the tile grid once from the categories known at view creation, tagging each tile with its
 * FileCategory. On every resume while active, a thread-pool job reloads the categories; when it
 * finishes, showCategories runs on the UI thread and writes each tile's count and size from the
 * FileCategory in its tag, and the map the job returns is not read. The same tag carries the
 * category into FileBrowseActivity on a tap.
 */
package app.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.simple.filemanager.FileManagerApplication;
import com.simple.filemanager.ui.activity.FileBrowseActivity;
import com.simple.filemanager.ui.widget.FileCategoryView;

import java.util.Map;

import app.media.MediaCategoryManager;
import app.storage.FileSizeUtils;
import concurrent.FutureListener;
import concurrent.ThreadPool;
import concurrent.ThreadPoolFuture;
import file.category.FileCategory;
import file.category.FileType;
import logging.Logger;

/**
 * The category tiles of the main page: one FileCategoryView per MediaCategoryManager category
 * with its file count and size. A tap opens that category in FileBrowseActivity.
 */
public class CategoryGridFragment extends ContextFragment implements View.OnClickListener {
    public static final String TAG = CategoryGridFragment.class.getName();
    private int fragmentType;
    private GridLayout gridView;

    public static CategoryGridFragment newInstance() {
        return new CategoryGridFragment();
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public void setPermissionGranted(boolean permissionGranted) {
        setActive(permissionGranted);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid is built anew on each onCreateView; only categories present in the manager at
        // this moment get a tile.
        gridView = new GridLayout(getActivity());
        gridView.setColumnCount(3);
        for (FileCategory category : MediaCategoryManager.getInstance().getCategories().values()) {
            FileCategoryView tile = new FileCategoryView(getActivity());
            tile.setIcon(category.getIconResId());
            tile.setTitle(category.getNameResId());
            tile.setTag(category);
            tile.setOnClickListener(this);
            // A column spec with weight 1 and width 0 lets the three columns split the row width
            // equally instead of sizing to their content.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;
            gridView.addView(tile, lp);
        }
        return gridView;
    }

    /**
     * Counts are (re)loaded on every resume once the permission is granted, so the tiles follow
     * changes made on the other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume, active:" + active + ", type:" + fragmentType);
        // Before the permission is granted nothing is loaded, and the tiles keep whatever text
        // they had.
        if (!active) {
            return;
        }
        FileManagerApplication.from(context).getThreadPool().submit(new ThreadPool.Job<Map<FileType, FileCategory>>() {
            @Override
            public Map<FileType, FileCategory> run(ThreadPool.JobContext jc) {
                MediaCategoryManager manager = MediaCategoryManager.getInstance();
                manager.loadCategories();
                return manager.getCategories();
            }
        }, new FutureListener<Map<FileType, FileCategory>>() {
            @Override
            public void onFutureDone(ThreadPoolFuture<Map<FileType, FileCategory>> future) {
                // The fragment may have been detached while the job ran; with no activity the
                // update is skipped.
                Activity activity = getActivity();
                if (activity != null) {
                    // Views must be changed on the UI thread; runOnUiThread runs the call at once
                    // if already there, else posts it.
                    activity.runOnUiThread(() -> showCategories());
                }
            }
        }, 1);
    }

    private void showCategories() {
        // The load can finish before onCreateView has built the grid.
        if (gridView == null) {
            return;
        }
        for (int i = 0; i < gridView.getChildCount(); i++) {
            FileCategoryView tile = (FileCategoryView) gridView.getChildAt(i);
            FileCategory category = (FileCategory) tile.getTag();
            // The label is the count, a middle dot and the binary-formatted size, so a total of 12
            // gives text starting with "12 · "; the count is also passed on separately.
            tile.updateContent(category.getTotal() + " · " + FileSizeUtils.formatSizeBinary(category.getSize()),
                    category.getTotal());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FileBrowseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Browse type 2 is the category browse that CategoryListFragment handles, and the tapped
        // tile's FileCategory goes with it as a Serializable extra.
        intent.putExtra("extra_browse_type", 2);
        intent.putExtra("extra_file_content", (FileCategory) v.getTag());
        startActivity(intent);
    }
}
