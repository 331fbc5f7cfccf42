/*
 * Shared base for the app's activities. onCreate builds the menu controller and, once per process,
 * asks for consent and initializes the app. onPostCreate then runs the storage permission check
 * and reports the outcome through onPermissionResult; subclasses override that method and
 * isPermissionCheckNeeded. The class also stores the SD-card tree grant, loads native ads that
 * expire after an hour, dismisses registered dialogs on destroy, and runs action modes inside the
 * window instead of as a system bar.
 */
package com.simple.filemanager.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.simple.filemanager.FileManagerApplication;
import com.simple.filemanager.R;

import java.util.ArrayList;
import java.util.List;

import app.filemanager.menu.FileMenuController;
import app.storage.GdprManager;
import app.storage.PermissionUtils;
import app.storage.SafUtils;

/**
 * Base of the app's screens: one FileMenuController per screen, the storage permission flow,
 * the SD-card tree grant and a selection mode drawn in the screen's own title bar.
 */
public class BaseActivity extends Activity {
    /**
     * Request codes that onRequestPermissionsResult and onActivityResult route on, so they must
     * stay distinct.
     */
    private static final int REQUEST_STORAGE = 0;
    private static final int REQUEST_NOTIFICATION = 1;
    private static final int REQUEST_TREE_ACCESS = 2;
    /** A native ad is shown for at most an hour before a new one is loaded. */
    private static final long AD_LIFETIME = 3600000L;

    protected FileMenuController menuController;
    protected ActionMode actionMode;
    protected Context appContext;
    /**
     * Entries are only removed all at once in onDestroy, so the list holds every dialog registered
     * during the screen's life.
     */
    private final List<Dialog> dialogs = new ArrayList<>();
    /**
     * Kept from requestStorageTreeAccess until the picker returns, then handed to
     * SafUtils.setRootUri.
     */
    private boolean saveTreeUri;
    /**
     * 0 until the first ad loads, so isAdExpired is true before any ad.
     */
    private long adLoadTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // Subclasses that call super.onCreate first can use menuController in their own onCreate.
        menuController = new FileMenuController(this);
        // Consent is asked first; the ads SDK and the scan job start once per process.
        FileManagerApplication application = FileManagerApplication.from(this);
        // The same flag gates canShowAds, so ads stay off until initApp has run.
        if (!application.isInitialized()) {
            new GdprManager(this).requestConsentUpdate();
            application.initApp();
        }
    }

    /**
     * Runs after the subclass's onCreate, so onPermissionResult finds its views and extras.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // When this returns false, onPostCreate does not call onPermissionResult.
        if (!isPermissionCheckNeeded(savedInstanceState)) {
            return;
        }
        // lacksStoragePermission is true while a permission is still missing.
        if (PermissionUtils.lacksStoragePermission(this)) {
            // The answer arrives in onRequestPermissionsResult.
            PermissionUtils.requestPermissions(this, REQUEST_STORAGE);
        } else {
            onPermissionResult(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // The permission is checked again instead of reading grantResults, so an empty result
            // from a cancelled dialog, or a partial grant, counts as denied while any permission
            // is missing.
            onPermissionResult(!PermissionUtils.lacksStoragePermission(this));
        }
    }

    /**
     * Default: every screen checks; subclasses may decide from savedInstanceState.
     */
    public boolean isPermissionCheckNeeded(Bundle savedInstanceState) {
        return true;
    }

    /**
     * Called from onPostCreate when the permission is already held, otherwise after the request
     * dialog answers.
     */
    public void onPermissionResult(boolean isGranted) {
    }

    public void onFullscreenChanged(boolean fullscreen) {
    }

    public FileMenuController getMenuController() {
        return menuController;
    }

    /**
     * Dialogs shown for this screen; those still open are dismissed with it.
     */
    public void registerDialog(Dialog dialog) {
        dialogs.add(dialog);
    }

    /**
     * Asks for the document tree of the removable storage, needed to write there.
     */
    public void requestStorageTreeAccess(boolean save) {
        // Stored in a field because the choice is needed only when onActivityResult runs.
        saveTreeUri = save;
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE_ACCESS);
    }

    public void requestNotificationPermission() {
        // POST_NOTIFICATIONS exists only from API 33; below it nothing is requested, and
        // onRequestPermissionsResult does not act on REQUEST_NOTIFICATION either way.
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns without OK or without data, and nothing is stored.
        if (requestCode == REQUEST_TREE_ACCESS && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            // Taking the persistable grant keeps read and write access to the tree after the app
            // restarts, not just for this session.
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            SafUtils.setRootUri(this, treeUri.toString(), saveTreeUri);
        }
    }

    /**
     * Ads are requested only once the ads SDK has been initialized.
     */
    public boolean canShowAds() {
        return FileManagerApplication.from(this).isInitialized();
    }

    public boolean isAdExpired() {
        // E.g. an ad loaded 3,600,001 ms ago is expired, one loaded 3,600,000 ms ago is not.
        return System.currentTimeMillis() - adLoadTime > AD_LIFETIME;
    }

    /**
     * The container stays hidden until an ad is loaded into it.
     */
    public void loadNativeAd(final ViewGroup container) {
        new AdLoader.Builder(this, getString(R.string.native_ad_unit))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The load finishes asynchronously; for a destroyed screen the views are
                        // left alone and adLoadTime keeps its old value.
                        if (isDestroyed()) {
                            return;
                        }
                        adLoadTime = System.currentTimeMillis();
                        TextView headline = new TextView(BaseActivity.this);
                        headline.setText(nativeAd.getHeadline());
                        // Removing earlier children keeps repeated loads from stacking headlines.
                        container.removeAllViews();
                        container.addView(headline);
                        container.setVisibility(View.VISIBLE);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Selection mode is drawn by the screen itself: the callback's custom view takes the place of
     * the title bar around it until the mode finishes. The window does not hold the mode, so the
     * back key reaches onBackPressed.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // If onCreateActionMode sets a custom view, showCustomView swaps it into its bar; with
        // none, nothing is hidden. invalidate then runs onPrepareActionMode once.
        TitleBarActionMode mode = new TitleBarActionMode(callback);
        callback.onCreateActionMode(mode, mode.getMenu());
        // The field is overwritten; an earlier mode that is still open is not finished here.
        actionMode = mode;
        mode.showCustomView(true);
        mode.invalidate();
        return mode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open dialogs are dismissed so they do not outlive the window they belong to.
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    /**
     * An ActionMode kept entirely inside the activity: title and subtitle are only stored for the
     * callback, and finish runs the callback once and restores the bar.
     */
    private class TitleBarActionMode extends ActionMode {
        private final ActionMode.Callback callback;
        /**
         * The PopupMenu only supplies a real Menu for the callback to fill; the popup is never
         * shown.
         */
        private final Menu menu = new PopupMenu(BaseActivity.this, getWindow().getDecorView()).getMenu();
        private View customView;
        private CharSequence title;
        private CharSequence subtitle;
        /**
         * Makes a second finish call do nothing, so onDestroyActionMode runs once.
         */
        private boolean finished;

        TitleBarActionMode(ActionMode.Callback callback) {
            this.callback = callback;
        }

        /**
         * Shows the custom view and hides the other views of its bar, or the reverse.
         */
        void showCustomView(boolean show) {
            if (customView == null) {
                return;
            }
            // Precondition: the custom view is already attached to its bar, a ViewGroup; its
            // siblings are the bar's other views.
            ViewGroup bar = (ViewGroup) customView.getParent();
            for (int i = 0; i < bar.getChildCount(); i++) {
                View child = bar.getChildAt(i);
                // show true makes the custom view VISIBLE and every sibling GONE; show false makes
                // it GONE and the siblings VISIBLE again.
                child.setVisibility((child == customView) == show ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void setTitle(CharSequence title) {
            // Only stored for getTitle; nothing in this class draws it.
            this.title = title;
        }

        @Override
        public void setTitle(int resId) {
            title = getString(resId);
        }

        @Override
        public void setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
        }

        @Override
        public void setSubtitle(int resId) {
            subtitle = getString(resId);
        }

        @Override
        public void setCustomView(View view) {
            customView = view;
        }

        @Override
        public void invalidate() {
            // Re-runs the callback's prepare step with the same menu each time.
            callback.onPrepareActionMode(this, menu);
        }

        @Override
        public void finish() {
            if (finished) {
                return;
            }
            finished = true;
            // The callback is told before the bar is restored.
            callback.onDestroyActionMode(this);
            showCustomView(false);
        }

        @Override
        public Menu getMenu() {
            return menu;
        }

        @Override
        public CharSequence getTitle() {
            return title;
        }

        @Override
        public CharSequence getSubtitle() {
            return subtitle;
        }

        @Override
        public View getCustomView() {
            return customView;
        }

        @Override
        public MenuInflater getMenuInflater() {
            // The activity's inflater lets the callback inflate menu resources into getMenu().
            return BaseActivity.this.getMenuInflater();
        }
    }
}
