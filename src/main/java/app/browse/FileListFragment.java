package app.browse;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.simple.filemanager.R;
import com.simple.filemanager.ui.activity.BaseActivity;
import com.simple.filemanager.ui.activity.FileBrowseActivity;
import com.simple.filemanager.ui.widget.BottomMenuBar;
import com.simple.filemanager.ui.widget.NavigationScrollView;

import java.util.ArrayList;
import java.util.List;

import app.filemanager.menu.FileMenuController;
import app.filemanager.menu.SelectionHost;
import app.storage.NavBarUtils;
import app.storage.PathUtils;
import file.category.FileEntry;
import logging.Logger;
import valrazo.CheckBoxRecyclerView2;
import ui.dialog.ListDividerDecoration;
import ui.selection.MediaListAdapter;
import ui.selection.SelectableListAdapter;

/**
 * List screen for FileEntry items that wires views owned by the host activity into the shared
 * FileMenuController. The fragment is its own ItemOpenListener, so a plain tap ends up in
 * onItemOpen.
 */
public abstract class FileListFragment extends AsyncListFragment<List<FileEntry>>
        implements ItemOpenListener, SelectionHost {
    private static final String LOG_TAG = FileListFragment.class.getName();
    protected BottomMenuBar bottomMenuBar;
    protected CheckBoxRecyclerView2 recyclerView;
    protected View emptyView;
    protected View progressContainer;
    protected ProgressBar progressBar;
    protected SelectableListAdapter<FileEntry> adapter;
    protected ItemOpenListener fileListener;
    protected Handler handler = new Handler();
    protected NavigationScrollView navigationView;
    protected HideListRunnable hideRunnable;
    protected List<FileEntry> items;
    protected FileMenuController browseController;
    private int scrollPosition;
    private int scrollOffset;
    private Activity activity;

    @Override
    public void showDelayedLoading(int position) {
        browseController.setBusy(true);
        // A single runnable is reused, so a second call before it runs replaces the position of
        // the post already queued.
        handler.postDelayed(hideRunnable.setPosition(position), 200);
    }

    @Override
    public void hideLoading() {
        browseController.setBusy(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.info(LOG_TAG, "devtrace[onActivityCreated]");
        fileListener = this;
        hideRunnable = new HideListRunnable();

        activity = getActivity();
        // The host must be a BaseActivity; otherwise this cast throws ClassCastException.
        BaseActivity activity = (BaseActivity) this.activity;
        browseController = activity.getFileOperator();
        navigationView = activity.findViewById(R.id.navigation);
        recyclerView = (CheckBoxRecyclerView2) activity.findViewById(R.id.file_list);
        emptyView = (View) activity.findViewById(R.id.empty_view);
        progressContainer = activity.findViewById(R.id.progress_container_layout);
        View downloadProgress = progressContainer.findViewById(R.id.progress_container);
        progressBar = (ProgressBar) downloadProgress;
        bottomMenuBar = activity.findViewById(R.id.bottom_menu_bar);
        recyclerView.setSearchViewActivity(this.activity);
        recyclerView.setCanSwiped(false);
        int navigationBarHeight = NavBarUtils.getNavigationBarHeight(this.activity);
        // The bottom bar is offset by the navigation bar height only when the device reports a
        // navigation bar.
        if (!NavBarUtils.hasNavigationBar(this.activity)) {
            navigationBarHeight = 0;
        }

        adapter = new MediaListAdapter(activity);
        adapter.setSelectionListener(browseController);
        adapter.setOnItemClickListener(new SelectableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // In action mode a tap toggles the row's checkbox instead of opening the entry.
                if (browseController.getMode() == FileMenuController.BrowseMode.ACTION_MODE) {
                    adapter.toggleCheckbox(v);
                } else if (fileListener != null) {
                    FileEntry entry = adapter.getItem(position);
                    if (entry != null) {
                        fileListener.onItemOpen(entry);
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new SelectableListAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {
                Activity activity = getActivity();
                boolean isBrowseActivity = activity instanceof FileBrowseActivity;
                // Long-press is always consumed, which keeps a click from also firing. In search,
                // action or paste mode no selection starts.
                if (isBrowseActivity
                        && (browseController.getMode() == FileMenuController.BrowseMode.SEARCH
                        || browseController.getMode() == FileMenuController.BrowseMode.ACTION_MODE
                        || browseController.getMode() == FileMenuController.BrowseMode.PASTE)) {
                    return true;
                }
                // Entries listed at the storage root cannot be selected.
                if (PathUtils.getRootPath().equals(browseController.getCurrentPath())) {
                    return true;
                }
                // Selection also does not start while the controller is busy loading.
                FileEntry entry = adapter.getItem(position);
                // Start selection mode with the long-pressed item
                if (entry != null && !browseController.isBusy() && isBrowseActivity) {
                    ((FileBrowseActivity) activity).startSelectionMode();
                    adapter.select(entry);
                    browseController.refreshList();
                    browseController.updateBars();
                }

                return true;
            }
        });
        // onDataLoaded clears and refills this same list instead of replacing it, then notifies
        // the adapter.
        items = new ArrayList<>();
        adapter.setItems(items);

        ListDividerDecoration decoration = new ListDividerDecoration(activity, 1);
        Drawable divider = activity.getDrawable(R.drawable.file_list_divider);
        if (divider != null) {
            decoration.setDrawable(divider);
        }
        decoration.setInsets(
                getResources().getDimensionPixelSize(R.dimen.file_list_item_margin_start),
                0,
                getResources().getDimensionPixelSize(R.dimen.file_list_item_margin_end),
                0);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setEmptyView(emptyView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.global_background));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state hides the controller's content view.
                browseController.setContentVisible(false);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        navigationView.setNavigationClickListener(new NavigationScrollView.OnPathClickListener() {
            @Override
            public void onPathClick(String path) {
                // Path taps are ignored during a load. If action mode is on, it is reset before
                // the path changes.
                if (browseController.isBusy()) {
                    return;
                }
                if (browseController.getMode() == FileMenuController.BrowseMode.ACTION_MODE) {
                    browseController.resetAfterOperation();
                }
                browseController.setCurrentPath(path);
                browseController.getCallback().handleAction(36864, path);
            }
        });
        browseController.setNavigationView(navigationView);
        browseController.setBottomMenuBar(bottomMenuBar);
        browseController.setAdapter(adapter);
        browseController.setExtraView(emptyView);
        bottomMenuBar.setNavigationBarHeight(navigationBarHeight);
        // The height is set first, then the bar is attached, then updateLayout applies both.
        attachBottomMenuBar(bottomMenuBar);
        bottomMenuBar.updateLayout();
        browseController.setSelectable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareBottomMenuBar(bottomMenuBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_file_item, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        browseController.setSelectable(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detach here to pair with the attach in onActivityCreated.
        detachBottomMenuBar(bottomMenuBar);

        if (adapter != null) {
            adapter.releaseResources();
            adapter.onViewsReset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save scroll position
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        // This is -1 when no item is laid out.
        scrollPosition = lm.findFirstVisibleItemPosition();
        View v = (View) lm.findViewByPosition(0);
        // The offset falls back to 0 when item 0 is not laid out.
        scrollOffset = (v == null) ? 0 : (v.getTop() - lm.getPaddingTop());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload only when active and the controller is not working. In search mode reload only
        // for page type 2.
        if (active && !browseController.isWorking()) {
            if (browseController.getMode() != FileMenuController.BrowseMode.SEARCH) {
                // Passing -1 means the delayed hide fires only if the controller is still
                // selectable.
                startLoading(-1);
            } else if (browseController.getPageType() == 2) {
                startLoading(-1);
            }
        }
        browseController.updateBars();
    }

    public void applySearchFilter(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
    }

    @Override
    public void onDataLoaded(List<FileEntry> entries) {
        browseController.setBusy(false);
        // Cancel the delayed hide so a load that finishes within 200 ms never flashes progress.
        handler.removeCallbacks(hideRunnable);
        setProgressVisibility(View.GONE);

        // A null list and an empty list both show the empty view.
        if (entries == null || entries.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        items.clear();
        if (entries != null) {
            items.addAll(entries);
        }
        adapter.notifyDataSetChanged();
        // Cleared after each load, so a later delayed hide runs only for an explicit position.
        browseController.setSelectable(false);
    }

    /**
     * Posted with a delay. It hides the list, empty view and navigation and shows progress.
     */
    private class HideListRunnable implements Runnable {
        private int position = -1;

        public HideListRunnable setPosition(int position) {
            this.position = position;
            return this;
        }

        @Override
        public void run() {
            // -1 is the no-position value; with it, hiding depends only on the selectable state.
            if (browseController.isSelectable() || position != -1) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                navigationView.setVisibility(View.GONE);
                setProgressVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The bar and its container always change together.
     */
    public void setProgressVisibility(int visible) {
        progressBar.setVisibility(visible);
        progressContainer.setVisibility(visible);
    }
}
