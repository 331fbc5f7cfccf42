/*
 * Shows one folder as a RecyclerView list and keeps the path, mode, busy and selection state in
 * the host activity's FileMenuController. onActivityCreated must run first: it finds the views on
 * the activity, builds the adapter, wires taps, long presses and breadcrumb taps to the
 * controller, and registers this fragment as the controller's callback. Each navigation goes
 * through onMenuAction, which stores the path in the fragment and in the controller and calls
 * startLoading. loadData builds the sorted entries and onDataLoaded puts them on screen. The root
 * and current paths are kept across recreation in the saved instance state.
 */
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.filemanager.menu.FileActionListener;
import app.filemanager.menu.FileMenuController;
import app.filemanager.menu.SelectionHost;
import app.media.SortSettings;
import app.storage.FileOpener;
import app.storage.MountPointManager;
import app.storage.NavBarUtils;
import app.storage.PathUtils;
import app.storage.StorageUtils;
import archive.ExtractController;
import file.category.ExtensionFilter;
import file.category.FileEntry;
import file.category.SortMode;
import logging.Logger;
import valrazo.CheckBoxRecyclerView;
import ui.dialog.ListDividerDecoration;
import ui.selection.MediaListAdapter;
import ui.selection.SelectableListAdapter;

public class FileListFragment extends AsyncListFragment<List<FileEntry>>
        implements ItemOpenListener, SelectionHost, FileActionListener {
    private static final String LOG_TAG = FileListFragment.class.getName();
    public static final String TAG = "FileListFragment";
    protected BottomMenuBar bottomMenuBar;
    protected CheckBoxRecyclerView recyclerView;
    protected View emptyView;
    protected View progressContainer;
    protected ProgressBar progressBar;
    /**
     * Receives the items list once in onActivityCreated and is handed to the controller as its
     * selection source.
     */
    protected SelectableListAdapter<FileEntry> adapter;
    /**
     * Set to this fragment in onActivityCreated. The tap handler checks it for null before opening
     * an entry.
     */
    protected ItemOpenListener fileListener;
    /**
     * Posts the delayed progress display. onDataLoaded removes it again.
     */
    protected Handler handler = new Handler();
    protected NavigationScrollView navigationView;
    /**
     * A single reusable instance. setPosition returns it, so one call both updates the position
     * and yields the Runnable to post.
     */
    protected HideListRunnable hideRunnable;
    protected List<FileEntry> items;
    protected FileMenuController browseController;
    /**
     * Captured in onPause from the layout manager, together with scrollOffset.
     */
    private int scrollPosition;
    private int scrollOffset;
    private Activity activity;
    /**
     * When null, onActivityCreated gives the controller StorageUtils.getStorageRoot() as the root
     * instead.
     */
    private String rootPath;
    /**
     * Kept equal to the controller's path by onMenuAction and written to the saved state under
     * "current_path".
     */
    private String currentPath;
    private String[] extensions;

    public static FileListFragment newInstance() {
        return new FileListFragment();
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * Before the list is attached the path is only kept; afterwards the list opens it.
     */
    public void setCurrentPath(String path) {
        currentPath = path;
        // browseController is assigned only in onActivityCreated, so this check tells whether the
        // list is attached yet.
        if (browseController != null) {
            // onMenuAction does not read the action id. This call stores the path in the
            // controller again and starts a reload.
            onMenuAction(36864, path);
        }
    }

    /**
     * Lists only files with these extensions (and all folders); null lists every file.
     */
    public void setExtensions(String[] extensions) {
        this.extensions = extensions;
    }

    /**
     * The controller is marked busy at once, but the progress view appears only if the runnable
     * still runs 200 ms later. onDataLoaded removes the runnable, so a load that finishes sooner
     * never shows the spinner.
     */
    @Override
    public void showDelayedLoading(int position) {
        browseController.setBusy(true);
        handler.postDelayed(hideRunnable.setPosition(position), 200);
    }

    /**
     * Only the busy flag is cleared here. The progress views are hidden in onDataLoaded.
     */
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

        // The field keeps the plain Activity. The local variable shadows it as BaseActivity to
        // reach getMenuController, so the host must be a BaseActivity or this cast throws.
        activity = getActivity();
        BaseActivity activity = (BaseActivity) this.activity;
        browseController = activity.getMenuController();
        // The views are looked up on the activity, not inside the view inflated by onCreateView.
        navigationView = activity.findViewById(R.id.navigation);
        recyclerView = activity.findViewById(R.id.file_list);
        emptyView = activity.findViewById(R.id.empty_view);
        progressContainer = activity.findViewById(R.id.progress_container_layout);
        progressBar = progressContainer.findViewById(R.id.progress_container);
        bottomMenuBar = activity.findViewById(R.id.bottom_menu_bar);
        recyclerView.setSearchViewActivity(this.activity);
        recyclerView.setCanSwiped(false);
        // The bottom bar receives 0 instead of the reported height when the device has no
        // navigation bar.
        int navigationBarHeight = NavBarUtils.getNavigationBarHeight(this.activity);
        if (!StorageUtils.hasNavigationBar(this.activity)) {
            navigationBarHeight = 0;
        }

        adapter = new MediaListAdapter(activity);
        adapter.setSelectionListener(browseController);
        // In ACTION_MODE a tap toggles the row's checkbox. Otherwise the tap opens the entry
        // through fileListener, which is this fragment, and skips positions for which the adapter
        // returns null.
        adapter.setOnItemClickListener(new SelectableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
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
        // Always returns true, so the long press is consumed even when it is ignored. It is
        // ignored in a FileBrowseActivity during SEARCH, ACTION_MODE or PASTE, and at the virtual
        // root, where the rows are mount points. Otherwise, when the controller is idle and the
        // host is a FileBrowseActivity, it starts selection mode with the pressed entry selected
        // and refreshes the list and the bars.
        adapter.setOnItemLongClickListener(new SelectableListAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {
                Activity activity = getActivity();
                boolean isBrowseActivity = activity instanceof FileBrowseActivity;
                if (isBrowseActivity
                        && (browseController.getMode() == FileMenuController.BrowseMode.SEARCH
                        || browseController.getMode() == FileMenuController.BrowseMode.ACTION_MODE
                        || browseController.getMode() == FileMenuController.BrowseMode.PASTE)) {
                    return true;
                }
                if (PathUtils.getRootPath().equals(browseController.getCurrentPath())) {
                    return true;
                }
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
        // onDataLoaded clears and refills this same list and then calls notifyDataSetChanged. That
        // is why the list is created once here and given to the adapter.
        items = new ArrayList<>();
        adapter.setItems(items);

        // The start and end insets come from the item margin dimensions, so the divider is inset
        // by the same amounts as the rows.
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
        // Every scroll state change tells the controller to hide its content view. onScrolled only
        // forwards to the superclass.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                browseController.setContentVisible(false);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Ignored while the controller is busy. In ACTION_MODE the selection state is reset first.
        // The callback is set to this fragment below, so the tap ends in onMenuAction and reloads
        // at the tapped path.
        navigationView.setNavigationClickListener(new NavigationScrollView.OnPathClickListener() {
            @Override
            public void onPathClick(String path) {
                if (browseController.isBusy()) {
                    return;
                }
                if (browseController.getMode() == FileMenuController.BrowseMode.ACTION_MODE) {
                    browseController.resetAfterOperation();
                }
                browseController.setCurrentPath(path);
                browseController.getCallback().onMenuAction(36864, path);
            }
        });
        browseController.setNavigationView(navigationView);
        browseController.setBottomMenuBar(bottomMenuBar);
        browseController.setSelection(adapter);
        browseController.setExtraView(emptyView);
        browseController.setCallback(this);
        browseController.setPageType(1);
        // The controller always receives a non-null root.
        browseController.setRootPath(rootPath != null ? rootPath : StorageUtils.getStorageRoot());
        // May be null if setCurrentPath was never called and no state was saved.
        browseController.setCurrentPath(currentPath);
        // The height is set before attachBottomMenuBar fills the bar and updateLayout lays it out.
        bottomMenuBar.setNavigationBarHeight(navigationBarHeight);
        attachBottomMenuBar(bottomMenuBar);
        bottomMenuBar.updateLayout();
        browseController.setSelectable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state replaces whatever the setters stored. The keys match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            rootPath = savedInstanceState.getString("root_path");
            currentPath = savedInstanceState.getString("current_path");
        }
        prepareBottomMenuBar(bottomMenuBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_file_item, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("root_path", rootPath);
        outState.putString("current_path", currentPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Turns selection off in the shared controller, which outlives this fragment's list.
        browseController.setSelectable(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        detachBottomMenuBar(bottomMenuBar);

        // The adapter exists only once onActivityCreated has run.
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
        scrollPosition = lm.findFirstVisibleItemPosition();
        View v = lm.findViewByPosition(0);
        scrollOffset = (v == null) ? 0 : (v.getTop() - lm.getPaddingTop());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only while active and while the controller is not working. In SEARCH mode it
        // reloads only for page type 2 and otherwise leaves the current listing as it is. The bars
        // are refreshed in every case.
        if (active && !browseController.isWorking()) {
            if (browseController.getMode() != FileMenuController.BrowseMode.SEARCH) {
                startLoading(-1);
            } else if (browseController.getPageType() == 2) {
                startLoading(-1);
            }
        }
        browseController.updateBars();
    }

    /**
     * Filters the rows the adapter already holds rather than reading the disk. Before
     * onActivityCreated there is no adapter, and the call does nothing.
     */
    public void search(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
    }

    @Override
    public void onDataLoaded(List<FileEntry> entries) {
        // The busy flag is cleared and the pending runnable removed before the views change, so a
        // late runnable cannot hide the freshly shown list.
        browseController.setBusy(false);
        handler.removeCallbacks(hideRunnable);
        setProgressVisibility(View.GONE);

        // A null or empty result shows the empty view in place of the list. A null result also
        // leaves items empty.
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
        // After every load, selection is switched off and the controls and bars are redrawn for
        // the new list.
        browseController.setSelectable(false);
        browseController.updateControls();
        browseController.updateBars();
    }

    /**
     * The mount points at the virtual root, else the folder's visible entries, folders first, in
     * the order of SortSettings.
     */
    @Override
    protected List<FileEntry> loadData() {
        // Read from the controller rather than the field. onMenuAction keeps the two equal.
        String path = browseController.getCurrentPath();
        List<FileEntry> entries = new ArrayList<>();
        // At the virtual root the mount points are returned as given, without sorting.
        if (PathUtils.getRootPath().equals(path)) {
            entries.addAll(MountPointManager.getInstance().getMountPointInfos());
            return entries;
        }
        // A null filter lists every file. File.listFiles returns null when the path is not a
        // readable directory, and that case yields an empty list.
        File[] files = new File(path).listFiles(extensions == null ? null : new ExtensionFilter(extensions));
        if (files != null) {
            for (File file : files) {
                // Entries that StorageUtils treats as invisible are dropped, as are files for
                // which createFileInfo returns null.
                FileEntry entry = StorageUtils.isVisibleFile(file)
                        ? StorageUtils.createFileInfo(file, null, StorageUtils.showsHiddenFiles()) : null;
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
        final SortMode sortMode = SortSettings.getInstance(context).getSortMode();
        // Folders always come before files. DATE puts the newest first, SIZE the largest first,
        // and TYPE orders by extension ignoring case. Any other mode goes straight to the
        // case-insensitive name, which also breaks every tie. Example under SIZE: files of 10 and
        // 300 bytes come out as 300 then 10, and two 300-byte files are ordered by name.
        Collections.sort(entries, new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry a, FileEntry b) {
                if (a.directory != b.directory) {
                    return a.directory ? -1 : 1;
                }
                int result = 0;
                switch (sortMode) {
                    case DATE:
                        result = Long.compare(b.modified, a.modified);
                        break;
                    case SIZE:
                        result = Long.compare(b.length, a.length);
                        break;
                    case TYPE:
                        result = PathUtils.getExtension(a.name).compareToIgnoreCase(PathUtils.getExtension(b.name));
                        break;
                }
                return result != 0 ? result : a.name.compareToIgnoreCase(b.name);
            }
        });
        return entries;
    }

    /**
     * A folder opens in place, a zip archive goes to extraction, any other file to its viewer.
     */
    @Override
    public void onItemOpen(FileEntry entry) {
        if (entry.directory) {
            // Search is left first, as after an extraction, so the folder does not open filtered.
            if (browseController.getMode() == FileMenuController.BrowseMode.SEARCH) {
                ((FileBrowseActivity) getActivity()).clearSearchFocus();
            }
            onMenuAction(36864, entry.path);
        } else if ("zip".equalsIgnoreCase(PathUtils.getExtension(entry.path))) {
            // The host activity must implement ExtractController.ExtractListener, or the cast
            // throws.
            ExtractController extractController = new ExtractController(getActivity());
            extractController.setListener((ExtractController.ExtractListener) getActivity());
            extractController.prepare(entry.path);
        } else {
            FileOpener.openFile(getActivity(), entry.path, false);
        }
    }

    /**
     * Every action reloads the list at path: a reload, the hidden-files toggle or a new sort keep
     * the current path, going up or a breadcrumb tap move to another.
     */
    @Override
    public void onMenuAction(int actionId, String path) {
        // actionId is not used. The path is stored in the fragment, so it is saved with the
        // instance state, and in the controller, which loadData reads.
        currentPath = path;
        browseController.setCurrentPath(path);
        startLoading(-1);
    }

    @Override
    public void onCopy(ArrayList<FileEntry> files) {
        // The controller copies its own selection, which it reads through the adapter, and then
        // the host's action mode is closed. The host must be a FileBrowseActivity.
        browseController.copySelected();
        ((FileBrowseActivity) getActivity()).finishActionMode();
    }

    @Override
    public void onCut(ArrayList<FileEntry> files) {
        // Same flow as onCopy, but the selection is marked for moving.
        browseController.cutSelected();
        ((FileBrowseActivity) getActivity()).finishActionMode();
    }

    @Override
    public String getDisplayName(String path) {
        // An empty path is shown as the file separator, for example "" becomes "/". Any other path
        // shows its last name.
        return path.isEmpty() ? File.separator : PathUtils.getFileName(path);
    }

    /**
     * The bar is looked up in onActivityCreated; nothing is prepared before that.
     */
    @Override
    public void prepareBottomMenuBar(BottomMenuBar bar) {
    }

    /**
     * Fills the bar with the controller's buttons for the current mode.
     */
    @Override
    public void attachBottomMenuBar(BottomMenuBar bar) {
        // The controller fills the bar for the current mode, so attaching depends on
        // onActivityCreated having set the controller's bar first.
        browseController.updateToolbar();
    }

    @Override
    public void detachBottomMenuBar(BottomMenuBar bar) {
        // Items are cleared and then refreshed, so the bar redraws empty when the view goes away.
        bar.clearItems();
        bar.refreshItems();
    }

    /**
     * Replaces the list, empty view and breadcrumbs with the progress view. With position -1 it
     * acts only while the controller is selectable. Because one instance is reused, the last
     * setPosition wins, and a single removeCallbacks cancels it.
     */
    private class HideListRunnable implements Runnable {
        private int position = -1;

        public HideListRunnable setPosition(int position) {
            this.position = position;
            return this;
        }

        @Override
        public void run() {
            if (browseController.isSelectable() || position != -1) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                navigationView.setVisibility(View.GONE);
                setProgressVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The bar and its container are always switched together.
     */
    public void setProgressVisibility(int visible) {
        progressBar.setVisibility(visible);
        progressContainer.setVisibility(visible);
    }
}
