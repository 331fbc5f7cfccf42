/*
 * Main screen of the file manager: it shows a storage usage bar and text, shortcuts to browse
 * local storage, the FTP screen and the system manage-storage screen, a category grid and a strip
 * of newly added photos. refreshMemoryUsage runs a thread-pool job that prepares the shared
 * memoryUsage mount manager, starts a MediaLoaderTask whose result comes back through
 * showExtraFiles, and returns the mount list. A listener then moves to the UI thread to sum sizes
 * into categoryBar and memoryText. Mount, unmount and USB OTG broadcasts force a reset refresh,
 * and onPermissionResult installs the grid and starts a normal refresh. Receivers registered in
 * onCreate are removed in onDestroy, which also lets go of memoryUsage.
 */
package com.simple.filemanager.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.simple.filemanager.FileManagerApplication;
import com.simple.filemanager.R;
import com.simple.filemanager.ui.widget.ExtraFilesBar;
import com.simple.filemanager.ui.widget.MainActivityItemView;
import com.simple.filemanager.utility.CategoryBar;

import media.gallery.FolderItem;
import media.gallery.MediaLoaderTask;

import app.media.ExtraFilesAdapter;
import app.media.MediaCategoryManager;

import app.browse.CategoryGridFragment;

import file.category.FileCategory;
import file.category.FileEntry;
import file.category.ExtendedFileEntry;
import file.category.FileType;

import concurrent.FutureListener;
import concurrent.ThreadPool;
import concurrent.ThreadPoolFuture;

import app.storage.FileSizeUtils;
import app.storage.InterstitialManager;
import app.storage.MountPointManager;
import app.storage.StorageConstants;
import app.storage.StorageUtils;

import logging.Logger;

import java.util.List;

/**
 * 作用说明: app主界面
 */
public class MainPageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MainPageActivity.class.getName();

    private ImageView manageStorageButton;
    private MainActivityItemView localStorageItem;
    private MainActivityItemView ftpItem;
    private View dividerView;
    /**
     * Written by the refresh job on a pool thread and read on the UI thread by isMemoryInfoEmpty
     * and onDestroy, so it may be null before the first refresh and after destruction.
     */
    private MountPointManager memoryUsage;
    private TextView memoryText;
    private CategoryBar categoryBar;
    private StorageChangeReceiver storageReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private Dialog commentDialog;
    private ExtraFilesBar extraFilesBar;
    private ExtraFilesAdapter extraFilesAdapter;
    private LinearLayout browseLayout;
    private InterstitialManager interstitialManager;

    /**
     * Returns true when the rating prompt was shown, which tells onBackPressed to skip the normal
     * back action. The dialog is built once and cached. It cannot be cancelled, so only a button
     * closes it. Both buttons finish the activity, and the positive one first opens the store
     * page.
     */
    private boolean maybeShowRatingDialog() {
        boolean need = shouldShowRatingPrompt();
        if (need) {
            if (commentDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.rating_app_title);
                builder.setMessage(R.string.rating_app_info);
                builder.setPositiveButton(R.string.rating_app_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarketPage();
                        finish();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                commentDialog = builder.create();
                commentDialog.setCancelable(false);
            }
            commentDialog.show();
        }
        return need;
    }

    /**
     * An exception from startActivity, for example when nothing handles the store intent, is only
     * printed, so the positive button still reaches finish().
     */
    private void openMarketPage() {
        Intent intent = createMarketIntent();
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the preference is unset, a network is connected, more than 172800000 ms (48
     * hours) have passed since the first entry, and the Play Store package is installed. Example:
     * first entry 50 hours ago gives dur 180000000, which passes. The flag is written before the
     * dialog shows, so the method returns true at most once per preference store. If the store is
     * missing, the flag stays false and the check repeats on later back presses.
     */
    private boolean shouldShowRatingPrompt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasClick = prefs.getBoolean("market_has_comment", false);
        if (!hasClick && StorageUtils.isNetworkConnected(this)) {
            long now = System.currentTimeMillis();
            long startTime = FileManagerApplication.getFirstEntryTime(this);
            long dur = now - startTime;
            // only after two days since the first start
            if (dur > 172800000L && dur < Long.MAX_VALUE) {
                if (StorageUtils.isPackageInstalled(this, "com.android.vending")) {
                    prefs.edit().putBoolean("market_has_comment", true).apply();
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Guards every click in onClick. When no mounts are known, it runs init once more,
     * synchronously on the UI thread, and checks again. A null memoryUsage returns false, so
     * clicks go through before the first refresh has set the field.
     */
    private boolean isMemoryInfoEmpty() {
        if (memoryUsage != null) {
            boolean isEmpty = memoryUsage.getMountCount() == 0;
            if (isEmpty) {
                memoryUsage.init(this.getApplication());
                isEmpty = memoryUsage.getMountCount() == 0;
            }
            return isEmpty;
        } else {
            return false;
        }
    }

    /**
     * Called once from onCreate. Because both filters declare the "file" data scheme, a broadcast
     * matches only if it carries a file: data URI, which is how the system mount intents name the
     * mount point.
     */
    private void registerStorageReceivers() {
        storageReceiver = new StorageChangeReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intent.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intent.addDataScheme("file");
        this.registerReceiver(storageReceiver, intent);
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction("fileexplorer.usbotg.changed");
        usbFilter.addDataScheme("file");
        // The same receiver is also registered with localBroadcastManager for the USB OTG
        // action. unregisterStorageReceivers must remove it from both places.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(storageReceiver, usbFilter);
    }

    /**
     * Draws one item whose value is the free byte count against the total, so the bar length shows
     * free space, and its drawable is chosen by the free percentage.
     */
    private void updateCategoryBar(long totalValue, long usedValue) {
        long freeValue = totalValue - usedValue;
        // This is the free share in percent, not the used share. Example: total 100, used 30 gives
        // free 70 and 70%, which picks category_bar_bg. A total of 0 gives 0/0 = NaN, whose
        // int cast is 0, so the last branch is used.
        int percentage = (int) (freeValue / (float) totalValue * 100);
        categoryBar.setFullValue(totalValue);
        categoryBar.clearItems();
        // Free 80–100% picks the first drawable, 50–79% the second, and anything else, including 0
        // from an empty total, the third. Example: total 64, used 40 gives free 24, which is 37%
        // and picks process_progress_runcolor.
        if ((percentage >= 80) && (percentage <= 100)) {
            categoryBar.addItem(R.drawable.ftp_start_status_background);
        } else if ((percentage >= 50) && (percentage < 80)) {
            categoryBar.addItem(R.drawable.category_bar_bg);
        } else {
            categoryBar.addItem(R.drawable.process_progress_runcolor);
        }
        categoryBar.updateItemValue(0, freeValue);
    }

    /**
     * One instance serves both the system and the local registration. Every matching action asks
     * for a refresh with needReset true, so the mount list is rebuilt rather than reused.
     */
    private class StorageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals("fileexplorer.usbotg.changed")) {
                refreshMemoryUsage(true);
            }
        }
    }

    /**
     * The null check and clearing the field make a second call do nothing. The local registration
     * is removed first, then the system one.
     */
    private void unregisterStorageReceivers() {
        if (storageReceiver != null) {
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(storageReceiver);
            }
            unregisterReceiver(storageReceiver);
            storageReceiver = null;
        }
    }

    /**
     * Reuses the grid fragment found by tag, or creates one with fragment type 1. The permission
     * result is pushed into it before replace, so the fragment shown always carries the latest
     * state. Then it updates the manage-storage button and starts a refresh without reset.
     */
    @Override
    public void onPermissionResult(boolean isGranted) {
        Logger.debug(TAG, "onResultPermission, isGranted:" + isGranted);
        CategoryGridFragment fragment = (CategoryGridFragment) getFragmentManager().findFragmentByTag(CategoryGridFragment.TAG);
        if (fragment == null) {
            fragment = CategoryGridFragment.newInstance();
            fragment.setFragmentType(1);
        }
        fragment.setPermissionGranted(isGranted);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.activity_main_category, fragment, CategoryGridFragment.TAG);
        ft.commit();
        updateManageStorageButton();
        refreshMemoryUsage(false);
    }

    /**
     * Callback handed to MediaLoaderTask. Only a folder of type 7 changes the bar; other folders
     * leave it as it is. An empty or null item list hides the bar instead of showing an empty
     * strip.
     */
    private void showExtraFiles(FolderItem folder) {
        // type 7: newly added photos
        if (folder.getType() == 7) {
            List<FileEntry> files = folder.getItems();
            if (files == null || files.isEmpty()) {
                extraFilesBar.setVisibility(View.GONE);
                return;
            }
            extraFilesBar.setTitle(R.string.category_name_new_photos);
            extraFilesBar.setTitleIcon(folder.getIcon());
            extraFilesBar.bindFiles(files, extraFilesAdapter);
            // Any cell opens the whole new-photos category, whatever entry was tapped.
            extraFilesBar.setCellClickListener(entry -> MainPageActivity.this.openNewPhotos(entry));
            extraFilesBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built for the store package only, with the details URI of this app's own package. NEW_TASK
     * lets the store open in its own task while this activity finishes.
     */
    private Intent createMarketIntent() {
        String url = "market://details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Browse type 2 opens FileBrowseActivity on a FileCategory of NEW_PHOTOS, unlike type 1 in
     * onClick, which passes the storage root.
     */
    private void openNewPhotos(FileEntry entry) {
        Intent intent = new Intent();
        intent.setClass(this, FileBrowseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_browse_type", 2);
        FileCategory category = new FileCategory(FileType.NEW_PHOTOS,
                R.string.category_name_new_photos, R.drawable.ic_image);
        intent.putExtra("extra_file_content", category);
        startActivity(intent);
    }

    /**
     * Runs only on API 25 and later, and returns quietly when no activity handles the intent. A
     * handler whose package name contains "google" is chosen explicitly. Otherwise the intent is
     * left implicit. Request code 102 is matched in onActivityResult, which shows the interstitial
     * whose loading starts here, right after launch, so it can be ready on return.
     */
    public void requestManageStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Intent intent = new Intent(StorageManager.ACTION_MANAGE_STORAGE);
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.isEmpty()) {
                return;
            }
            for (ResolveInfo resolveInfo : list) {
                String pkgName = resolveInfo.activityInfo.packageName;
                if (pkgName != null && pkgName.contains("google")) {
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    break;
                }
            }
            startActivityForResult(intent, 102);
            if (interstitialManager == null) {
                interstitialManager = new InterstitialManager(this);
            }
            interstitialManager.loadAd();
        }
    }

    /**
     * The job runs on the application thread pool and the listener posts its work back to the UI
     * thread, so view updates happen only there.
     */
    public void refreshMemoryUsage(final boolean needReset) {
        FileManagerApplication application = FileManagerApplication.from(this);
        application.getThreadPool().submit(new ThreadPool.Job<List<ExtendedFileEntry>>() {
            @Override
            public List<ExtendedFileEntry> run(ThreadPool.JobContext jc) {
                Logger.debug(TAG, "refreshMemoryUsageInfo, ThreadPool.Job, needReset:" + needReset);
                // needReset forces a fresh init after a mount or USB change; otherwise a populated
                // instance is reused.
                // Read once, since onDestroy may clear the field while this runs.
                MountPointManager usage = memoryUsage;
                if (usage == null || usage.getMountCount() == 0 || needReset) {
                    memoryUsage = usage = MountPointManager.getInstance();
                    usage.init(MainPageActivity.this.getApplication());
                }
                // Started on each refresh, so the new-photos strip is reloaded with the same mount
                // manager the usage figures come from.
                new MediaLoaderTask(MainPageActivity.this,
                        new MediaCategoryManager(MainPageActivity.this),
                        usage,
                        MainPageActivity.this::showExtraFiles).start();
                return usage.getMountPointInfos();
            }

        }, new FutureListener<List<ExtendedFileEntry>>() {
            @Override
            public void onFutureDone(ThreadPoolFuture<List<ExtendedFileEntry>> future) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<ExtendedFileEntry> mountList = future.get();
                        Logger.debug(TAG, "refreshMemoryUsageInfo, onFutureDone, mountList:" + mountList);
                        // Sums across every mount. Example: mounts of 64 GB with 24 available and
                        // 32 GB with 30 available give used 40 + 2 = 42 and total 96. A null or
                        // empty list shows the no-memory text instead.
                        if (mountList != null && mountList.size() > 0) {
                            long totalSize = 0l;
                            long usedSize = 0l;
                            for (ExtendedFileEntry mount : future.get()) {
                                usedSize += mount.totalBytes - mount.availableBytes;
                                totalSize += mount.totalBytes;
                            }
                            updateCategoryBar(totalSize, usedSize);
                            memoryText.setText(FileSizeUtils.formatSizeBinary(usedSize) + " " + getString(R.string.used_kb)
                                    + " (" + getString(R.string.total_kb) + " " + FileSizeUtils.formatSizeBinary(totalSize) + ")");
                        } else {
                            memoryText.setText(getString(R.string.no_memory_info));
                        }
                    }
                });
            }
        }, 1);
    }

    /**
     * Called from onResume. The container is hidden before a new native ad is requested, and only
     * when ads are allowed and the current one has expired.
     */
    public void updateAdBanner() {
        ViewGroup adContainer = findViewById(R.id.banner_container);
        if (adContainer != null && canShowAds() && isAdExpired()) {
            adContainer.setVisibility(View.GONE);
            loadNativeAd(adContainer);
        }
    }

    /**
     * Click listeners are wired here for the two items and the browse layout. The manage-storage
     * button gets its listener only in updateManageStorageButton. The receivers registered here
     * are paired with unregisterStorageReceivers in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        manageStorageButton = findViewById(R.id.manage_storage_button);
        localStorageItem = findViewById(R.id.main_local_storage);
        ftpItem = findViewById(R.id.main_ftp_service);
        dividerView = findViewById(R.id.divider2);
        memoryText = findViewById(R.id.memory_text);
        categoryBar = findViewById(R.id.category_display_cbs);
        browseLayout = findViewById(R.id.browse_category_layout);
        localStorageItem.setOnClickListener(this);
        ftpItem.setOnClickListener(this);
        dividerView.setVisibility(View.VISIBLE);
        // When FTP is hidden, only the FTP item is removed and the divider stays visible.
        if (StorageConstants.isFtpHidden()) {
            ftpItem.setVisibility(View.GONE);
        }
        registerStorageReceivers();
        browseLayout.setOnClickListener(this);
        extraFilesBar = findViewById(R.id.extra_files_bar);
        extraFilesAdapter = new ExtraFilesAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateAdBanner();
    }

    /**
     * When the prompt shows, the back press is consumed. The activity then closes through the
     * dialog buttons, which both call finish().
     */
    @Override
    public void onBackPressed() {
        boolean need = maybeShowRatingDialog();
        if (!need) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, the manage-storage button included, is blocked with a toast while no mount
        // point is known.
        if (isMemoryInfoEmpty()) {
            Toast.makeText(this, R.string.no_memory_info, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            // The local-storage item and the browse layout start the same intent: browse type 1
            // rooted at the storage root.
            case R.id.main_local_storage:
                Intent intent = new Intent();
                intent.setClass(this, FileBrowseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_browse_type", 1);
                intent.putExtra("extra_file_content", StorageUtils.getStorageRoot());
                startActivity(intent);
                break;
            case R.id.browse_category_layout:
                Intent browse = new Intent();
                browse.setClass(this, FileBrowseActivity.class);
                browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browse.putExtra("extra_browse_type", 1);
                browse.putExtra("extra_file_content", StorageUtils.getStorageRoot());
                startActivity(browse);
                break;
            case R.id.main_ftp_service:
                Intent ftp = new Intent();
                ftp.setClass(this, FTPActivity.class);
                startActivity(ftp);
                break;
            case R.id.manage_storage_button:
                requestManageStorage();
                break;
            default:
                break;
        }
    }

    /**
     * Below API 25 the list stays null, so the button is hidden. It is shown, with its click
     * listener, only when some activity handles ACTION_MANAGE_STORAGE.
     */
    private void updateManageStorageButton() {
        List<ResolveInfo> extraStorage = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Intent intent = new Intent(StorageManager.ACTION_MANAGE_STORAGE);
            extraStorage = getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        }
        if (extraStorage == null || extraStorage.isEmpty()) {
            manageStorageButton.setVisibility(View.GONE);
        } else {
            manageStorageButton.setOnClickListener(this);
            manageStorageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // memoryUsage comes from MountPointManager.getInstance(). It is released only when the
        // application holds no file operation. The field is cleared either way so late callbacks
        // see null.
        if (memoryUsage != null) {
            FileManagerApplication application = FileManagerApplication.getInstance();
            boolean hasFileOperation = application != null && application.hasFileOperation();
            if (!hasFileOperation) {
                memoryUsage.release();
            }
            memoryUsage = null;
        }
        // Unregistering after the release step means a late broadcast can still call
        // refreshMemoryUsage, which then finds memoryUsage null and calls getInstance again.
        unregisterStorageReceivers();
        if (interstitialManager != null) {
            interstitialManager.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code from requestManageStorage. The interstitial loaded there is
        // shown when the user comes back from the storage screen, whatever the result code.
        switch (requestCode) {
            case 102:
                if (interstitialManager != null) {
                    interstitialManager.showAd();
                }
                break;
            default:
                break;
        }
    }
}
