/*
 * Drives a file browser's bottom menu bar. It builds one button set for action mode and another
 * for the other modes, then enables and shows each button from the current mode, page type, path
 * and selection. Clicks are dispatched to copy, cut, paste, delete, share, rename, details,
 * create-folder, sort and hidden-file handlers. Selected entries are copied into a static list
 * before an operation starts, and FileOperation does the work and reports back through the
 * OperationListener methods, which forward events to an OperationNotifier or reset the controller.
 * The bar, selection adapter, callback, list controller and views arrive through setters and must
 * be set before updateToolbar, updateBars or updateControls run.
 */
package app.filemanager.menu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.media.FileOperation;
import app.media.SortSettings;
import app.operation.OperationNotifier;
import app.storage.FileOpener;
import app.storage.MountPointManager;
import app.storage.PathUtils;
import app.storage.StorageUtils;
import app.storage.ToggleState;

import browse.BrowseListener;

import com.simple.filemanager.FileManagerApplication;
import com.simple.filemanager.R;
import com.simple.filemanager.ui.activity.BaseActivity;
import com.simple.filemanager.ui.activity.DetailsActivity;
import com.simple.filemanager.ui.activity.FileBrowseActivity;
import com.simple.filemanager.ui.widget.BottomMenuBar;
import com.simple.filemanager.ui.widget.NavigationScrollView;

import file.category.FileEntry;
import file.category.FileType;
import file.category.SortMode;

import logging.Logger;

import ui.dialog.InputDialog;
import ui.dialog.ToastHelper;
import ui.selection.SelectableListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileMenuController implements BottomMenuBar.BottomMenuItem.OnMenuClickListener, FileOperation.OperationListener {

    private static final String TAG = "FileMenuController";

    /**
     * The four sort entries, shown in list order in the sort popup. showSortPopupMenu checks the
     * entry at sortSettings.getSortIndex() by position, so reordering this list changes which
     * entry appears checked.
     */
    private static List<BottomMenuBar.BottomMenuItem> sortMenuItems;
    /**
     * Copy of the adapter's selection, filled by loadSelection when copy, cut, delete or share is
     * pressed. The paste, delete, share, copy and cut steps read this list, not the live
     * selection. Being static, it is shared by every controller instance.
     */
    private static ArrayList<FileEntry>  selectedFiles = new ArrayList<FileEntry>();

    /**
     * Static holders created in the static block. setActionBarButtons replaces actionBarButtons
     * with new items on every call, while the viewBarButtons items are created once and reused.
     */
    private static ViewBarButtons viewBarButtons = new ViewBarButtons();
    private static ActionBarButtons actionBarButtons = new ActionBarButtons();
 
    /**
     * Buttons shown in ACTION_MODE. updateActionModeButtons enables them from the selection count
     * and from whether a directory is selected.
     */
    private static class ActionBarButtons {

        BottomMenuBar.BottomMenuItem copyButton;

        BottomMenuBar.BottomMenuItem cutButton;

        BottomMenuBar.BottomMenuItem deleteButton;

        BottomMenuBar.BottomMenuItem shareButton;

        BottomMenuBar.BottomMenuItem detailsButton;
        
        BottomMenuBar.BottomMenuItem renameButton;
    }

    /**
     * The mode picks which bar updateToolbar builds (ACTION_MODE or the view bar) and drives
     * button and header visibility. PASTE is the mode that shows the paste and cancel buttons.
     */
    public enum BrowseMode {
        VIEW, SEARCH, PICK, ACTION_MODE, PASTE
    }

    /**
     * Holds a path plus two ints, index and top. The object is stored by pushHistory and handed
     * back by popHistory.
     */
    public static class BrowseState {

        String path;
        int index;
        int top;
        public int getIndex() {
            return index;
        }
        public String getPath() {
            return path;
        }
        public int getTop() {
            return top;
        }
        public void setIndex(int index) {
            this.index = index;
        }
        public void setPath(String path) {
            this.path = path;
        }
        public void setTop(int top) {
            this.top = top;
        }
    }

    /**
     * Buttons for every mode except ACTION_MODE. updateViewButtons decides which of them are
     * visible and enabled.
     */
    private static class ViewBarButtons {
        BottomMenuBar.BottomMenuItem pasteButton;
        BottomMenuBar.BottomMenuItem cancelButton;
        BottomMenuBar.BottomMenuItem sortButton;
        BottomMenuBar.BottomMenuItem createFolderButton;
        BottomMenuBar.BottomMenuItem hiddenToggleButton;
    }

    /**
     * The item ids given here are the values onMenuClick and sortBy switch on, so an id changed
     * here must also change in those switches. The sort ids 4097 to 4100 are also used directly as
     * popup menu item ids.
     */
    static
    {
        sortMenuItems = new ArrayList<BottomMenuBar.BottomMenuItem>();

        sortMenuItems.add(new BottomMenuBar.BottomMenuItem(4098,
                R.string.menu_sort_by_name, 0).setHighlighted(true));
        sortMenuItems.add(new BottomMenuBar.BottomMenuItem(4097,
                R.string.menu_sort_by_date, 0).setHighlighted(true));
        sortMenuItems.add(new BottomMenuBar.BottomMenuItem(4099,
                R.string.menu_sort_by_size, 0).setHighlighted(true));
        sortMenuItems.add(new BottomMenuBar.BottomMenuItem(4100,
                R.string.menu_sort_by_type, 0).setHighlighted(true));
        
        viewBarButtons.pasteButton = new BottomMenuBar.BottomMenuItem(20480,
                R.string.menu_paste, R.drawable.ic_paste_fill);
        viewBarButtons.cancelButton = new BottomMenuBar.BottomMenuItem(20481,
                R.string.menu_cancel, R.drawable.ic_close_fill);

        viewBarButtons.sortButton = new BottomMenuBar.BottomMenuItem(4096, R.string.menu_sort, 
                R.drawable.ic_sort_fill);

        viewBarButtons.createFolderButton = new BottomMenuBar.BottomMenuItem(8192,
                R.string.menu_create_folder, R.drawable.ic_folder_fill);

        viewBarButtons.hiddenToggleButton = new BottomMenuBar.BottomMenuItem(12288,
                R.string.menu_show_hidden_file, R.drawable.ic_hidden_files_fill);

        actionBarButtons.copyButton = new BottomMenuBar.BottomMenuItem(16384,
                R.string.menu_copy, R.drawable.ic_copy_fill);
        actionBarButtons.cutButton = new BottomMenuBar.BottomMenuItem(16385,
                R.string.menu_cut, R.drawable.ic_cut_fill);
        actionBarButtons.deleteButton = new BottomMenuBar.BottomMenuItem(16386,
                R.string.menu_delete, R.drawable.ic_delete_fill);
        actionBarButtons.shareButton = new BottomMenuBar.BottomMenuItem(16387,
                R.string.menu_share, R.drawable.ic_share_fill);
        actionBarButtons.detailsButton = new BottomMenuBar.BottomMenuItem(16390,
                R.string.menu_file_details, 0);
        actionBarButtons.renameButton = new BottomMenuBar.BottomMenuItem(16389,
                R.string.menu_rename_file, 0);
        
    }

    private Context context;
    /**
     * Browse positions pushed and popped by the host. This class never reads the stack itself.
     */
    private Stack<BrowseState> historyStack;

    private String currentPath;
    private BrowseMode mode;

    /**
     * Id of the last bottom-bar item clicked. onCancelOperation reads it to choose between a plain
     * callback for create-folder and a full reset.
     */
    private int lastActionId;

    private FileActionListener callback;
    private BrowseListener listController;
    private SelectableListAdapter<FileEntry> selection;
    private SortSettings sortSettings;

    private FileOperation fileOperator;

    /**
     * Set from outside through setBusy. While true, toggleHiddenFiles ignores clicks.
     */
    private boolean busy = false;
    private boolean pendingRefresh = false;
    private boolean contentVisible = true;
    private boolean selectable = true;

    private OperationNotifier operationNotifier;

    private BottomMenuBar bottomMenuBar;

    private NavigationScrollView navigationView;

    private String rootPath;
    private View headerView;

    /**
     * Value 1 shows the create-folder and hidden-file buttons and turns on the up-navigation logic
     * in canGoUp. Value 2 picks type-specific wording in the delete dialog.
     */
    private int pageType;
    /**
     * The last create-folder dialog, kept so that resetButtons can hide the soft keyboard from its
     * input view.
     */
    private InputDialog inputDialog;
    private View actionView;
    /**
     * Built lazily and shared by create-folder, rename and restored rename or create operations.
     * onCancelOperation dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Listener for every entry of the sort popup, routing the click to onMenuItemSelected.
     */
    private final MenuItem.OnMenuItemClickListener menuItemListener =
        item -> onMenuItemSelected(item);

    private View extraView;
    /**
     * Marks the picked entry checked, sorts by its item id, and returns true to report the click
     * as handled.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        item.setChecked(true);
        sortBy(item.getItemId());
        return true;
    }

    /**
     * Clears the snapshot, returns to VIEW and resets the list controller. It then tells the
     * callback with action -1 and the current path. The bars are not rebuilt here.
     */
    public void resetAfterOperation() {
        selectedFiles.clear();
        mode = BrowseMode.VIEW;
        listController.reset();
        callback.onMenuAction(-1, currentPath);
    }

    /**
     * Buttons are added by updateToolbar before updateBars sets their enabled and visible state,
     * and updateControls then lays out the header, navigation and action views for VIEW.
     */
    private void resetToViewMode() {
        mode = BrowseMode.VIEW;
        selectedFiles.clear();
        reloadFiles();
        updateToolbar();
        updateBars();
        updateControls();
    }

    /**
     * For pageType 2, the wording depends on the file type of the first entry in the live
     * selection. Every other page type uses the generic file wording. The files actually deleted
     * are the ones in the selectedFiles snapshot.
     */
    private void showDeleteConfirmDialog() {
        String title;
        String positiveButton;

        if (pageType == 2) {
            FileType fileType = FileType.fromName(selection.getSelectedList().get(0).path);
            switch (fileType) {
                case IMAGE:
                    title = context.getString(R.string.confirm_delete_image);
                    positiveButton = context.getString(R.string.delete_image);
                    break;
                case AUDIO:
                    title = context.getString(R.string.confirm_delete_audio);
                    positiveButton = context.getString(R.string.delete_audio);
                    break;
                case VIDEO:
                    title = context.getString(R.string.confirm_delete_video);
                    positiveButton = context.getString(R.string.delete_video);
                    break;
                case DOCUMENT:
                    title = context.getString(R.string.confirm_delete_document);
                    positiveButton = context.getString(R.string.delete_document);
                    break;
                case APK:
                    title = context.getString(R.string.confirm_delete_apk);
                    positiveButton = context.getString(R.string.delete_apk);
                    break;
                case ARCHIVE:
                    title = context.getString(R.string.confirm_delete_archive);
                    positiveButton = context.getString(R.string.delete_archive);
                    break;
                default:
                    title =  context.getString(R.string.confirm_delete_file);
                    positiveButton = context.getString(R.string.delete_file);
                    break;
            }
        } else {
            title = context.getString(R.string.confirm_delete_file);
            positiveButton = context.getString(R.string.delete_file);
        }

        AlertDialog dialog = new AlertDialog.Builder(context, 100)
            .setTitle(title)
            .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion starts only when the snapshot is non-empty and deleteFiles
                        // returns true. Progress is sized by the operator's file list and labelled
                        // with the first entry's name. If deleteFiles returns false, the mode and
                        // list are left as they were.
                        if (selectedFiles.size() > 0 &&
                            fileOperator.deleteFiles(selectedFiles)) {
                            operationNotifier.showProgress(fileOperator.getOperationFiles().size(),
                                    selectedFiles.get(0).name,
                                    context.getResources().getString(R.string.deleting_file));
                            mode = BrowseMode.VIEW;
                            listController.reset();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel returns to VIEW and resets the list, but it leaves the
                        // selectedFiles snapshot as it is.
                        public void onClick(DialogInterface dialog, int which) {
                            mode = BrowseMode.VIEW;
                            listController.reset();
                        }
                    }).create();
        dialog.show();
        // The dialog is registered with the host only when the context is a FileBrowseActivity.
        if (context instanceof FileBrowseActivity) {
            ((FileBrowseActivity)context).registerDialog(dialog);
        }
    }

    /**
     * Acts only when exactly one entry is selected, and passes that entry's full path as the
     * "path" extra. A failed launch is printed and ignored, and the controller resets even when
     * the launch failed.
     */
    private void openDetails() {
        if (selection.getSelectedCount() != 1) {
            return;
        }

        FileEntry fileEntry = selection.getSelectedList().get(0);
        if (fileEntry != null) {
            Intent intent = new Intent(context, DetailsActivity.class);
            intent.putExtra("path", fileEntry.path);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            resetAfterOperation();
        }
    }

    /**
     * Returns null once the folder request has been handed to createFolder; otherwise it returns
     * an error string. The input is trimmed before joining, so "  New  " under the current path
     * becomes ".../New". A blank input gives empty_name, and an existing path gives folder_exist.
     * The progress dialog is shown before createFolder is called, and the outcome comes back
     * through the operation listener.
     */
    private InputDialog.ButtonCallback createFolderCallback = new InputDialog.ButtonCallback() {
            @Override
            public String onResult(View dialog, int button, CharSequence result) {
                String errorMessage = null;
                if (!android.text.TextUtils.isEmpty(result.toString().trim())) {

                    String parentPath = getCurrentPath();
                    String path = PathUtils.joinPaths(parentPath, result.toString().trim());
                    File file = new File(path);

                    if (file.exists()) {
                        errorMessage = getContext().getString(R.string.folder_exist);
                    } else {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage(context.getString(R.string.please_waiting));
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                        }

                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }

                        fileOperator.createFolder(parentPath, result.toString().trim());

                    }
                } else {
                    errorMessage = getContext().getString(R.string.empty_name);
                }

                return errorMessage;
            }
        };


    /**
     * A new dialog is made on each call and stored in inputDialog for resetButtons. The text field
     * is prefilled with the menu title string.
     */
    private void showCreateFolderDialog() {
        inputDialog = new InputDialog(context);
        inputDialog.setTitle(R.string.menu_create_folder);
        inputDialog.setHint(R.string.enter_folder_name);
        inputDialog.setText(context.getString(R.string.menu_create_folder));
        inputDialog.setMode(InputDialog.InputMode.FILENAME);
        inputDialog.addPositiveButton(android.R.string.ok, createFolderCallback);
        inputDialog.addNegativeButton(android.R.string.cancel, null);
        inputDialog.show();
    }
    
    /**
     * Does nothing unless exactly one entry is selected. Each call builds a new callback, so
     * warningCount starts at 0 for every dialog that opens.
     */
    private void showRenameDialog() {
        if (selection.getSelectedCount() != 1) {
            return;
        }

        final FileEntry entry = selection.getSelectedList().get(0);
        InputDialog dialog = new InputDialog(this.context);
        dialog.setTitle(R.string.menu_rename_file);
        dialog.setHint(R.string.enter_new_name);
        dialog.setText(entry.name);
        // Entries with directory set are edited as directory names.
        dialog.setMode(entry.directory ? InputDialog.InputMode.DIRNAME : InputDialog.InputMode.FILENAME);
        dialog.addPositiveButton(android.R.string.ok, new InputDialog.ButtonCallback() {

                private int warningCount = 0;

                @Override
                public String onResult(View dialog, int button, CharSequence result) {
                    String errorMessage = null;

                    if (!android.text.TextUtils.isEmpty(result.toString().trim())) {

                        // path is used as the full path, and name is only the prefilled text. Note
                        // that the existence check joins the untrimmed input, while renameFile
                        // receives the trimmed name.
                        String parentPath = PathUtils.getParentPath(entry.path);
                        final String path = PathUtils.joinPaths(parentPath, result.toString());
                        File file = new File(path);

                        if (file.exists()) {
                            errorMessage = getContext().getString(R.string.folder_exist);

                            // Warn about a changed extension again on the next attempt
                            warningCount = 0;

                            return errorMessage;

                        } else {
                            // First attempt with a changed extension returns a warning and sets
                            // warningCount to 1. The next OK skips this check and renames.
                            // Example: "a.txt" to "a.pdf" warns once, and pressing OK again
                            // renames. "a" to "a.txt" never warns, because the old extension is
                            // empty. Entries with directory set skip the check, since they are
                            // handled as directories here.
                            if (warningCount == 0 && !entry.directory) {
                                String newExt = PathUtils.getExtension(path);
                                String oldExt = PathUtils.getExtension(entry.path);

                                if (!android.text.TextUtils.isEmpty(oldExt) && !oldExt.equals(newExt)) {
                                    errorMessage = getContext().getString(
                                            R.string.same_extension_warning);
                                    warningCount++;
                                    return errorMessage;
                                } else {
                                    // reset the warningCount to 0 then process rename
                                    warningCount = 0;
                                }
                            }

                            // Same lazy setup as in create-folder: the dialog cannot be cancelled
                            // by back or by touching outside it, so it stays up until it is
                            // dismissed in code.
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(context);
                                progressDialog.setMessage(context.getString(R.string.please_waiting));
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                            }

                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }

                            // The rename result is reported through the operation listener rather
                            // than returned here. Returning null tells the dialog that the input
                            // was accepted.
                            fileOperator.renameFile(entry, result.toString().trim());
                        }
                    } else {
                        errorMessage = getContext().getString(R.string.empty_name);
                    }
                    return errorMessage;
                }
            });
        dialog.addNegativeButton(android.R.string.cancel, null);
        dialog.show();
        if (context instanceof FileBrowseActivity) {
            ((FileBrowseActivity)context).registerDialog(dialog);
        }
    }

    /**
     * If any snapshot entry is a directory, an alert is shown, the controller resets and nothing
     * is shared. With more than 100 entries, for example 101, a toast is shown and the method
     * returns without resetting, so the mode and snapshot stay. A null share intent launches
     * nothing but still resets.
     */
    private void shareSelected() {
        for (FileEntry entry : selectedFiles) {
            if (entry.directory) {
                AlertDialog dialog = new AlertDialog.Builder(context, 99)
                    .setMessage(R.string.dir_operation_not_work)
                    .setPositiveButton(R.string.ok, null)
                    .create();
                dialog.show();
                resetAfterOperation();
                return;
            }
        }

        if (selectedFiles.size() > 100) {
            Toast.makeText(context, R.string.share_file_too_much, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = FileOpener.createShareIntent(selectedFiles, context);
        if (intent != null) {
            try {
                Intent chooser = Intent.createChooser(intent, context.getString(R.string.select_share_managed));
                context.startActivity(chooser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        resetAfterOperation();
    }

    /**
     * Ignored while busy.
     */
    private void toggleHiddenFiles(int id)
    {
        if (isBusy())
            return;

        // Stores the inverse of the hidden-files state, then lets the callback act on id 12288.
        ToggleState.getInstance().setEnabled(!StorageUtils.showsHiddenFiles());
        callback.onMenuAction(id, currentPath);
    }

    /**
     * Clears first, so a second press replaces the snapshot rather than appending to it.
     */
    private void loadSelection() {
        selectedFiles.clear();
        selectedFiles.addAll(selection.getSelectedItems());
    }

    /**
     * Picks up an operation held by the application object. For copy, move and delete it
     * re-attaches this controller as listener and shows notifier progress. For rename and create
     * it shows the blocking progress dialog. Any other type, none included, is cleared and removed
     * from the application. Non-FileManagerApplication contexts and a null operation are skipped.
     */
    private void restoreSavedOperation()
    {
        if (!(context.getApplicationContext() instanceof FileManagerApplication)) {
            return;
        }

        FileManagerApplication application = (FileManagerApplication)context.getApplicationContext();
        FileOperation operation = application.getFileOperation();
        if (operation == null) {
            return;
        }

        FileOperation.OperationType type = operation.getOperationType();
        Logger.log(TAG, "In showSavedFileOperation, type:"+type);
        switch (type) {
            case coping:
                operation.setOperationListener(this);
                operationNotifier.showProgress(operation.getFileCount(),
                        context.getString(R.string.please_waiting), context.getResources().getString(R.string.copy_file));
                break;
            case moving:
                operation.setOperationListener(this);
                operationNotifier.showProgress(operation.getFileCount(),
                        context.getString(R.string.please_waiting), context.getResources().getString(R.string.moving_file));
                break;
            case deleting:
                operation.setOperationListener(this);
                operationNotifier.showProgress(operation.getFileCount(),
                        context.getString(R.string.please_waiting), context.getResources().getString(R.string.deleting_file));
                break;
            case renaming:
            case creating:
                operation.setOperationListener(this);
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(context.getString(R.string.please_waiting));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                break;
            default:
                operation.clearOperation();
                application.setFileOperation(null);
                break;
        }
    }

    /**
     * An empty snapshot just returns to view mode. Whether a move or a copy runs depends on
     * fileOperator.isMoving(). Progress appears only when moveTo or copyTo returns true, sized by
     * the snapshot count. The mode is not changed here.
     */
    private void pasteSelected()
    {
        if (selectedFiles.size() == 0) {
            resetToViewMode();
            return;
        }

        if (fileOperator.isMoving()) {
            if (fileOperator.moveTo(currentPath)) {
                operationNotifier.showProgress(selectedFiles.size(), selectedFiles.get(0).name, 
                        context.getResources().getString(R.string.moving_file));
            }
        } else {
            if (fileOperator.copyTo(currentPath)) {
                operationNotifier.showProgress(selectedFiles.size(), selectedFiles.get(0).name, 
                        context.getResources().getString(R.string.copy_file));
            }
        }
    }
    
    /**
     * The operator reports to this controller, and the notifier wraps that same operator.
     * Everything else arrives through setters, so methods that use the bar, selection or callback
     * throw NullPointerException before those are set.
     */
    public FileMenuController(Context context) {
        this.context = context;
        sortSettings = SortSettings.getInstance(context);
        historyStack = new Stack<BrowseState>();

        fileOperator = new FileOperation(this);
        operationNotifier = new OperationNotifier(context, fileOperator);
    }

    /**
     * Makes new item objects on every call, so enabled state from an earlier action mode does not
     * carry over. It also replaces the static holder, which later resetButtons and
     * updateActionModeButtons calls then act on.
     */
    private void setActionBarButtons() {
        bottomMenuBar.clearItems();
        actionBarButtons = new ActionBarButtons();
        actionBarButtons.copyButton = new BottomMenuBar.BottomMenuItem(
                16384, R.string.menu_copy, R.drawable.ic_copy_fill);
        actionBarButtons.cutButton = new BottomMenuBar.BottomMenuItem(
                16385, R.string.menu_cut, R.drawable.ic_cut_fill);
        actionBarButtons.deleteButton = new BottomMenuBar.BottomMenuItem(
                16386, R.string.menu_delete, R.drawable.ic_delete_fill);
        actionBarButtons.shareButton = new BottomMenuBar.BottomMenuItem(
                16387, R.string.menu_share, R.drawable.ic_share_fill);
        actionBarButtons.detailsButton = new BottomMenuBar.BottomMenuItem(
                16390, R.string.menu_file_details, 0);
        actionBarButtons.renameButton = new BottomMenuBar.BottomMenuItem(
                16389, R.string.menu_rename_file, 0);

        bottomMenuBar.addItem(actionBarButtons.copyButton);
        bottomMenuBar.addItem(actionBarButtons.cutButton);
        bottomMenuBar.addItem(actionBarButtons.deleteButton);
        bottomMenuBar.addItem(actionBarButtons.shareButton);
        bottomMenuBar.addItem(actionBarButtons.detailsButton);
        bottomMenuBar.addItem(actionBarButtons.renameButton);
    }

    /**
     * Each sort entry is added to group 0 with its own item id and its list position as order. The
     * group is made exclusively checkable, so only one entry shows checked.
     */
    private void showSortPopupMenu(View anchor)
    {
        PopupMenu popupMenu = new PopupMenu(context, anchor);

        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < sortMenuItems.size(); i++) {
            BottomMenuBar.BottomMenuItem menuItem = sortMenuItems.get(i);
            MenuItem item = menu.add(0, menuItem.getItemId(), i, menuItem.getTitleRes());
            item.setOnMenuItemClickListener(menuItemListener);
        }
        menu.setGroupCheckable(0, true, true);
        menu.getItem(sortSettings.getSortIndex()).setChecked(true);

        popupMenu.show();
    }

    /**
     * All five items are added. updateViewButtons must run afterwards to hide the ones that do not
     * apply to the current mode.
     */
    private void setViewBarButtons() {
        bottomMenuBar.clearItems();
        bottomMenuBar.addItem(viewBarButtons.cancelButton);
        bottomMenuBar.addItem(viewBarButtons.pasteButton);
        bottomMenuBar.addItem(viewBarButtons.sortButton);
        bottomMenuBar.addItem(viewBarButtons.createFolderButton);
        bottomMenuBar.addItem(viewBarButtons.hiddenToggleButton);
    }

    /**
     * With 0 selected, every button is disabled. With 1 file, all are enabled. With 2 files,
     * details and rename are disabled. Any selected directory disables share whatever the count.
     */
    private void updateActionModeButtons() {
        int count = selection.getSelectedCount();
        boolean hasMultiFile = count > 0;
        boolean hasSingleFile = count == 1;
        boolean hasDirs = hasDirectorySelected();

        actionBarButtons.copyButton.setEnabled(hasMultiFile);
        actionBarButtons.cutButton.setEnabled(hasMultiFile);
        actionBarButtons.deleteButton.setEnabled(hasMultiFile);
        actionBarButtons.detailsButton.setEnabled(hasSingleFile);
        actionBarButtons.renameButton.setEnabled(hasSingleFile);

        if (hasDirs || !hasMultiFile) {
            actionBarButtons.shareButton.setEnabled(false);
        } else {
            actionBarButtons.shareButton.setEnabled(true);
        }

        bottomMenuBar.refreshItems();
    }

    /**
     * Sort is enabled only when the list has items. The second setVisible call overrides the
     * first, so sort ends up visible only in VIEW. The hidden-file button's label and icon show
     * the action that a press would switch to.
     */
    private void updateViewButtons() {

        viewBarButtons.sortButton.setEnabled(selection.getItemCount() > 0);
        viewBarButtons.sortButton.setVisible(true);
        viewBarButtons.sortButton.setVisible(mode == BrowseMode.VIEW);

        viewBarButtons.createFolderButton.setVisible(pageType == 1);

        BottomMenuBar.BottomMenuItem offButton = viewBarButtons.hiddenToggleButton;
        if (StorageUtils.showsHiddenFiles()) {
            offButton.setTitleRes(R.string.menu_show_builtin_file);
            offButton.setIconRes(R.drawable.ic_show_fill);
        } else {
            offButton.setTitleRes(R.string.menu_show_hidden_file);
            offButton.setIconRes(R.drawable.ic_hidden_files_fill);
        }

        offButton.setVisible(pageType == 1 &&
                    (mode == BrowseMode.VIEW));

        // Paste and cancel are shown together, and only in PASTE mode.
        if (mode == BrowseMode.PASTE) {
            viewBarButtons.pasteButton.setVisible(true);
            viewBarButtons.cancelButton.setVisible(true);
        } else {
            viewBarButtons.pasteButton.setVisible(false);
            viewBarButtons.cancelButton.setVisible(false);
        }

        if (PathUtils.getRootPath().equals(currentPath)) {
            viewBarButtons.createFolderButton.setEnabled(false);
        } else {
            viewBarButtons.createFolderButton.setEnabled(true);
        }

        // Paste is disabled at PathUtils' root path or wherever the operator reports it cannot
        // paste.
        if (PathUtils.getRootPath().equals(currentPath) || !fileOperator.canPaste(currentPath)) {
            viewBarButtons.pasteButton.setEnabled(false);
        } else {
            viewBarButtons.pasteButton.setEnabled(true);
        }

        bottomMenuBar.refreshItems();
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Compares against the root set by setRootPath, not against PathUtils.getRootPath(). It throws
     * if currentPath is still null.
     */
    public boolean isAtRootPath() {
        return currentPath.equals(rootPath);
    }

    /**
     * Checks only this controller's operator, not an operation held by the application.
     */
    public boolean isOperating() {
        return fileOperator.isMoving() || fileOperator.isCopying();
    }

    public boolean isContentVisible() {
        return contentVisible;
    }

    public boolean hasDirectorySelected() {
        if (selection.getSelectedItems().size() > 0) {
            for (FileEntry item : selection.getSelectedItems()) {
                // Null entries are skipped. directory marks an entry handled as a directory.
                if (item != null && item.directory) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * True when either this controller's operator or the application-held operation has a type
     * other than none. Each outcome is logged.
     */
    public boolean isWorking() {
        FileOperation.OperationType type = fileOperator.getOperationType();
        if (!type.equals(FileOperation.OperationType.none)) {
            Logger.log(TAG, "[isWorking], cur operationType:"+fileOperator.getOperationType());
            return true;
        } else if (context.getApplicationContext() instanceof FileManagerApplication) {
            FileOperation operation = ((FileManagerApplication)context.getApplicationContext()).getFileOperation();
            if (operation != null &&
                !operation.getOperationType().equals(FileOperation.OperationType.none)) {
                Logger.log(TAG, "[isWorking], saved operationType:"+operation.getOperationType());
                return true;
            }
        }
        Logger.log(TAG, "[isWorking], return false");
        return false;
    }

    /**
     * Returns true when pageType is not 1, when at the storage root, or at a mount point with only
     * one mount. Otherwise it asks the callback to open the target path with action 36865 and
     * returns false. At a mount point with two or more mounts, the target is the storage root;
     * elsewhere it is the parent of the current path.
     */
    public boolean canGoUp() {
        if (pageType != 1) {
            return true;
        }

        if (StorageUtils.getStorageRoot().equals(currentPath)) {
            return true;
        }

        String path;
        MountPointManager manager = MountPointManager.getInstance();
        if (manager.isMountPoint(currentPath)) {
            if (manager.getMountCount() > 1) {
                path = StorageUtils.getStorageRoot();
            } else {
                return true;
            }
        } else {
            path = PathUtils.getParentPath(currentPath);
        }

        callback.onMenuAction(36865, path);
        return false;
    }

    public void clearSelection()
    {
        selection.clearSelection();
    }

    /**
     * Clears the click listener on every static menu item. It also hides the soft keyboard when
     * the input method is active and the last create-folder dialog's input view exists.
     */
    public void resetButtons()
    {
        for (BottomMenuBar.BottomMenuItem item : sortMenuItems) {
            item.setClickListener(null);
        }

        viewBarButtons.pasteButton.setClickListener(null);
        viewBarButtons.cancelButton.setClickListener(null);
        viewBarButtons.sortButton.setClickListener(null);
        viewBarButtons.createFolderButton.setClickListener(null);
        viewBarButtons.hiddenToggleButton.setClickListener(null);

        actionBarButtons.copyButton.setClickListener(null);
        actionBarButtons.cutButton.setClickListener(null);
        actionBarButtons.deleteButton.setClickListener(null);
        actionBarButtons.shareButton.setClickListener(null);
        actionBarButtons.detailsButton.setClickListener(null);
        actionBarButtons.renameButton.setClickListener(null);

        InputMethodManager imm = (InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View v = inputDialog != null ? inputDialog.getInputView() : null;
        if (imm.isActive() && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Both copy and cut act on the snapshot taken by loadSelection, not on the live selection.
     */
    public void copySelected()
    {
        fileOperator.copyFiles(selectedFiles);
    }

    public void cutSelected()
    {
        fileOperator.cutFiles(selectedFiles);
    }

    public void selectAll()
    {
        selection.selectAll();
    }

    /**
     * Unknown ids fall back to NAME. The callback fires only when the mode actually changes, but
     * the badge always moves. For example, pressing 4099 while already on SIZE causes no callback
     * and badges 4099. Passing an unknown id such as 0 sorts by name and clears every badge,
     * because no item matches.
     */
    public void sortBy(int id)
    {
        SortMode sortMode;

        switch (id) {
            case 4098:
              sortMode = SortMode.NAME;
              break;
            case 4097:
              sortMode = SortMode.DATE;
              break;
            case 4099:
              sortMode = SortMode.SIZE;
              break;
            case 4100:
              sortMode = SortMode.TYPE;
              break;
            default:
              sortMode = SortMode.NAME;
              break;
        }

        if (sortSettings.getSortMode() != sortMode) {
            sortSettings.setSortMode(sortMode);
            callback.onMenuAction(id, currentPath);
        }

        for (BottomMenuBar.BottomMenuItem item : sortMenuItems) {
            item.setBadged(item.getItemId() == id);
        }
    }

    /**
     * Returns null on an empty stack instead of letting pop throw EmptyStackException.
     */
    public BrowseState popHistory()
    {
        return historyStack.isEmpty() ? null : historyStack.pop();
    }

    public void pushHistory(BrowseState state)
    {
        historyStack.push(state);
    }

    /**
     * Also restores any operation held by the application, which needs operationNotifier and
     * context; both are already set by the constructor.
     */
    public void attachListController(BrowseListener controller)
    {
        this.listController = controller;
        restoreSavedOperation();
    }

    /**
     * lastActionId is recorded before dispatch. Copy and cut take a snapshot, switch to PASTE and
     * notify the callback, leaving the bar rebuild to the callback. Null items and unknown ids are
     * ignored.
     */
    @Override
    public void onMenuClick(View view, BottomMenuBar.BottomMenuItem item)
    {
        if (item == null)
            return;

        lastActionId = item.getItemId();
        switch (item.getItemId())
        {
            case 8192:
                showCreateFolderDialog();
                break;
            case 12288:
                toggleHiddenFiles(12288);
                break;
            case 16389:
                showRenameDialog();
                break;
            case 16390:
                openDetails();
                break;
            case 20480:
                pasteSelected();
                break;
            case 20481:
                resetToViewMode();
                break;
            case 4098:
            case 4097:
            case 4099:
            case 4100:
                sortBy(item.getItemId());
                break;
            case 16384:
                loadSelection();
                mode = BrowseMode.PASTE;
                callback.onCopy(selectedFiles);
                break;
            case 16385:
                loadSelection();
                mode = BrowseMode.PASTE;
                callback.onCut(selectedFiles);
                break;
            case 16386:
                loadSelection();
                showDeleteConfirmDialog();
                break;
            case 16387:
                loadSelection();
                shareSelected();
                break;
            case 4096:
                showSortPopupMenu(view);
                break;
            default:
                break;
        }
    }

    public void setSelection(SelectableListAdapter selection) {
        this.selection = selection;
    }

    /**
     * Code -5 shows a dialog. Codes -4 and -2 show a short toast. Code -17 asks a BaseActivity
     * host for storage tree access and shows no message. Any other code shows nothing. A non-zero
     * titleRes is used as a format string with the message text as its argument.
     */
    @Override
    public void showErrorMessage(int errorCode, int titleRes) {
        int msgRes = 0;
        boolean asDialog = true;
        switch (errorCode) {
            case -5:
                msgRes = R.string.no_space;
                break;
            case -4:
                msgRes = R.string.folder_exist;
                asDialog = false;
                break;
            case -2:
                msgRes = R.string.copy_not_permitted;
                asDialog = false;
                break;
            case -17:
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity)context;
                    activity.requestStorageTreeAccess(true);
                }
                break;
            default:
                break;
        }

        if (msgRes != 0) {
            if (asDialog) {
                StringBuffer message = new StringBuffer();
                String res = context.getString(msgRes);
                if (titleRes == 0) {
                    message.append(res);
                } else {
                    message.append(context.getString(titleRes, res));
                }
                AlertDialog dialog = new AlertDialog.Builder(context, 99)
                    .setTitle(message)
                    .setPositiveButton(R.string.ok, null)
                    .create();
                dialog.show();
            } else {
                ToastHelper.showToast(context.getApplicationContext(), msgRes, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Registers this controller as the bar's click listener, which routes every bar click into
     * onMenuClick.
     */
    public void setBottomMenuBar(BottomMenuBar bottomMenuBar)
    {
        this.bottomMenuBar = bottomMenuBar;
        this.bottomMenuBar.setOnMenuClickListener(this);
    }

    @Override
    public void onOperationEvent(FileOperation.OperationEvent event)
    {
        operationNotifier.notifyEvent(event);
    }

    /**
     * Also passes the page type on to FileOpener's static setting.
     */
    public void setPageType(int pageType) {
        this.pageType = pageType;
        FileOpener.setPageType(pageType); 
    }

    /**
     * Drops any application-held operation, then closes the notifier and the progress dialog,
     * printing any failure from dismiss. After a create-folder click only the callback is told
     * with -1, so the mode and snapshot stay. Any other last action does a full
     * resetAfterOperation.
     */
    @Override
    public void onCancelOperation()
    {
        if (context.getApplicationContext() instanceof FileManagerApplication) {
            FileManagerApplication application = (FileManagerApplication)context.getApplicationContext();
            FileOperation operation = application.getFileOperation();
            if (operation != null) {
                operation.clearOperation();
                application.setFileOperation(null);
            }
        }

        operationNotifier.dismiss();

        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    
        if (lastActionId == 8192) {
            callback.onMenuAction(-1, currentPath);
        } else {
            resetAfterOperation();
        }
    }

    public void setMode(BrowseMode mode) {
        this.mode = mode;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public void setExtraView(View view) {
        this.extraView = view;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public Context getContext() { 
        return context.getApplicationContext(); 
    }

    public void setContentVisible(boolean visible) {
        this.contentVisible = visible;
    }

    public void setNavigationView(NavigationScrollView navigationView) {
        this.navigationView = navigationView;
    }

    /**
     * Also moves currentPath to the new root. The navigation label comes from the callback for
     * "/", from the built-in storage string for the storage root, and from the mount description
     * otherwise. For "/", the callback must already be set.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
        this.currentPath = this.rootPath;

        if (this.navigationView != null) {
            String displayName;
            if (this.rootPath.equals("/")) {
                displayName = this.callback.getDisplayName("");
            } else if (this.rootPath.equals(StorageUtils.getStorageRoot())) {
                displayName = this.context.getResources().getString(R.string.phone_builtin_storage);
            } else {
                MountPointManager manager = MountPointManager.getInstance();
                displayName = manager.getDescriptionPath(rootPath);
            }
            this.navigationView.setRoot(this.rootPath, displayName);
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setActionView(View actionView)
    {
        this.actionView = actionView;
    }

    public void setCallback(FileActionListener callback) {
        this.callback = callback;
    }

    public void refreshList() {
        listController.refresh();
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * At the root, the header shows and navigation hides in VIEW, SEARCH and ACTION_MODE, and the
     * reverse happens in PICK and PASTE. Away from the root, navigation always shows. The action
     * view uses INVISIBLE, which keeps its layout space, and it is visible only off PathUtils'
     * root with a non-empty list in VIEW.
     */
    public void updateControls()
    {
        navigationView.setPath(currentPath);

        if (currentPath.equals(rootPath)) {
            headerView.setVisibility(  mode == BrowseMode.VIEW || mode == BrowseMode.SEARCH || mode == BrowseMode.ACTION_MODE ? View.VISIBLE : View.GONE
            );
            navigationView.setVisibility(  mode == BrowseMode.VIEW || mode == BrowseMode.SEARCH || mode == BrowseMode.ACTION_MODE
                    ? View.GONE : View.VISIBLE
            );
        } else {
            headerView.setVisibility(
                View.GONE);
            navigationView.setVisibility(
                View.VISIBLE);
        }

        Logger.log(TAG, "updateControls, mode:"+mode+", mRootPath:"+
            rootPath+", mCurrentPath:"+currentPath);
        if (PathUtils.getRootPath().equals(currentPath)) {
            actionView.setVisibility(View.INVISIBLE);
        } else {
            boolean visible = selection.getItemCount() > 0
                    && mode == BrowseMode.VIEW;
            actionView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public BrowseMode getMode() {
        return mode;
    }

    public void reloadFiles()
    {
        selection.notifyDataSetChanged();
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public View getExtraView() {
        return extraView;
    }

    /**
     * Any mode other than ACTION_MODE gets the view-bar update. The mode-specific method already
     * refreshes the bar, so this refresh repeats it.
     */
    public void updateBars() {
        switch (mode) {
            case ACTION_MODE:
                updateActionModeButtons();
                break;
            default:
                updateViewButtons();
                break;
        }

        bottomMenuBar.refreshItems();
    }

    public FileOperation getFileOperator() {
        return fileOperator;
    }

    public FileActionListener getCallback() {
        return callback;
    }

    public int getSelectedCount() {
        return selection.getSelectedCount();
    }

    public boolean isAllSelected() {
        // An empty list returns false, even though 0 equals 0.
        return selection.getItemCount() > 0
            && selection.getItemCount() == selection.getSelectedCount();
    }

    /**
     * Replaces the bar's items for the current mode. Call it before updateBars so the state is set
     * on the items that are actually shown.
     */
    public void updateToolbar()
    {
        switch (mode) {
            case ACTION_MODE:
                setActionBarButtons();
                break;
            default:
                setViewBarButtons();
                break;
        }
    }
}
