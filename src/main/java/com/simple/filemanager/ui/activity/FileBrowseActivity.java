/*
 * Hosts one browse screen that shows either a file list or a category list fragment in a single
 * container, chosen by the browse type passed in the launching intent. The shared menu controller
 * holds the current mode, and nearly every handler branches on it. Giving the search field focus
 * at the root path in view mode runs animators that slide the toolbar and search bar up, and
 * losing focus with an empty query slides them back. A selection action mode and an
 * extraction-complete callback both work through the same controller, and the callback can swap
 * the category list for a file list. onCreate must read the intent before initViews runs; the
 * fragment is added only once the permission result arrives.
 */
package com.simple.filemanager.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import archive.ExtractController;

import browse.BrowseListener;

import file.category.FileCategory;

import com.simple.filemanager.FileManagerApplication;
import com.simple.filemanager.R;
import com.simple.filemanager.ui.widget.BottomMenuBar;

import app.browse.CategoryListFragment;
import app.browse.FileListFragment;

import logging.Logger;

import app.media.FileOperation;
import app.media.FileOperationCenter;

import app.filemanager.menu.FileMenuController;
import app.filemanager.menu.FileMenuController.BrowseMode;

import app.storage.FileOpener;
import app.storage.MountPointManager;
import app.storage.StorageUtils;

import java.lang.reflect.Field;

/**
 * Acts as its own click listener, action-mode callback, browse listener and extract listener, so
 * the fragments, the menu controller and the extract controller all call back into this one
 * instance.
 */
public class FileBrowseActivity extends BaseActivity implements View.OnClickListener,
        ActionMode.Callback, BrowseListener, ExtractController.ExtractListener {
    
    private final static String TAG = FileBrowseActivity.class.getName();

    private ImageView backIcon;
    private TextView pathText;
    private TextView selectButton;
    private TextView menuText;
    private TextView searchCloseButton;
    private SearchView searchView;
    /**
     * Zero means not yet measured. The search focus listener fills it with the search bar's
     * laid-out height the first time search opens, and both slide animators then subtract their
     * animated offset from this base.
     */
    private int searchBarHeight = 0;
    private BottomMenuBar bottomMenuBar;
    private RelativeLayout toolbarLayout;
    private FrameLayout searchContainer;
    private LinearLayout actionModeLayout;
    /**
     * Set only when the browse type is 2, from the intent's serializable content extra; it stays
     * null otherwise, and the title then falls back to the generic browser title.
     */
    private FileCategory fileContentInfo;
    private View toolbarView, searchBarView;
    private TextView selectedCountText, selectAllText, doneText;
    /**
     * 1 selects the file list fragment and 2 the category list fragment; any other value adds no
     * fragment on permission result and routes search text nowhere. onComplete forces it to 1.
     */
    private int browseType;
    private BrowseMode browseMode;
    /**
     * Read from the intent only for browse type 1, as the starting path of a newly created file
     * list.
     */
    private String fileContentPath;
    private View headerView;
    /**
     * Both sets are filled once in initViews and restarted by the search focus listener on each
     * open or close.
     */
    private final AnimatorSet showSearchAnimator = new AnimatorSet();
    private final AnimatorSet hideSearchAnimator = new AnimatorSet();
    /**
     * Last permission result, kept so that a file list created later in onComplete gets the same
     * flag.
     */
    private boolean permissionGranted;
    /**
     * Configuration snapshot taken near the end of onCreate; the configuration callback diffs each
     * new configuration against it.
     */
    private Configuration originalConfig;
    /**
     * Records the search field's focus only after the root-path and mode checks in the focus
     * listener have passed.
     */
    private boolean searchFocused;

    /**
     * Hands this activity to the application-wide extract controller as both context and listener,
     * so extraction results arrive in onComplete; nothing happens when the application has no
     * controller.
     */
    private void registerFileOperationListener() {
        ExtractController extractController = FileManagerApplication.getInstance().getExtractController();
        if (extractController != null) {
            extractController.resetContext(this, this);
        }
    }

    /**
     * Registered on the application in onCreate and unregistered in onDestroy. On a font scale or
     * locale change, a screen in search mode simply finishes, matching how onCreate finishes a
     * restored search. Any other mode stores its pending file operation in the application so that
     * the operation survives the recreation.
     */
    private ComponentCallbacks mConfigChangedCallback = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Builds only the opening half of the search transition into showSearchAnimator; the
            // focus listener starts it. The toolbar and the search bar both slide up by
            // headerHeight at the same time.
            Logger.log(TAG, "mConfigChangedCallback.onConfigurationChanged, newConfig:" + newConfig
                    + ", currentMode:" + menuController.getMode());
            if (isConfigChangeRestart(newConfig)) {
                if (menuController.getMode() == BrowseMode.SEARCH) {
                    finish();
                } else {
                    saveFileOperation();
                }
            }
        }
        @Override
        public void onLowMemory() {
        }
    };

    private void animateSearchOpen(final int headerHeight, final AlphaAnimation searchAppearAnimation) {
        ObjectAnimator headerSlideAnimator = ObjectAnimator.ofFloat(toolbarView, "translationY", -headerHeight);
        headerSlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator searchBarSlideAnimator = ObjectAnimator.ofFloat(searchBarView, "translationY",
                -headerHeight);
        searchBarSlideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                bottomMenuBar.setVisibility(View.GONE);
                setSearchTitleVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            // At the start the close button appears, which also triggers the layout transition set
            // up for its parent, and the search hint container fades in.
            @Override
            public void onAnimationStart(Animator animator) {
                searchCloseButton.setVisibility(View.VISIBLE);
                searchContainer.clearAnimation();
                searchContainer.startAnimation(searchAppearAnimation);
            }
        });
        searchBarSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator != null && animator.getAnimatedValue() != null) {
                    Float animatedValue = (Float) animator.getAnimatedValue();
                    // During opening the animated value runs from 0 down to -headerHeight, so the
                    // offset is negative and the height grows. For example, with searchBarHeight
                    // 100 and a value of -40.0, the offset is (int)(-39.5) = -39 and the height
                    // becomes 139, so the bar gains roughly the distance it has moved up.
                    int offset = (int) (animatedValue + 0.5f);
                    searchBarView.getLayoutParams().height = searchBarHeight - offset;
                    searchBarView.requestLayout();
                    searchBarView.invalidate();
                }
            }
        });

        // Ties the two slides together so they run simultaneously, with the same start and
        // duration handling.
        showSearchAnimator.play(headerSlideAnimator).with(searchBarSlideAnimator);
    }

    /**
     * Order matters: the title bar is set up first because it hands the select button to the
     * controller, the search view and close button must be found before customizeSearchView and
     * setupLayoutTransition use them, and both animator sets are built before the listeners that
     * start them.
     */
    private void initViews() {
        initTitleBar();
        bottomMenuBar = findViewById(R.id.bottom_menu_bar);
        searchBarView = findViewById(R.id.bottom_toolbar);

        searchCloseButton = findViewById(R.id.search_close_button);
        searchCloseButton.setOnClickListener(this);

        searchContainer = findViewById(R.id.search_header_container);
        searchView = findViewById(R.id.search);
        customizeSearchView();
        setupLayoutTransition();

        searchView.setFocusable(true);

        // One dimension is used as the slide distance for both opening and closing, so both
        // directions cover the same travel.
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.search_header_height);
        final AlphaAnimation appearAnimation = new AlphaAnimation(0f, 1f);
        appearAnimation.setDuration(200);
        appearAnimation.setInterpolator(new LinearInterpolator());
        // The 200 ms fade-in reveals the hint container only while the query is empty, so typed
        // text is never covered by the hint.
        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (TextUtils.isEmpty(searchView.getQuery().toString())) {
                    searchContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        final AlphaAnimation disappearAnimation = new AlphaAnimation(1f, 0f);
        disappearAnimation.setDuration(200);
        disappearAnimation.setInterpolator(new LinearInterpolator());
        // The fade-out hides the container only once it ends, so it stays visible while fading.
        disappearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                searchContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        animateSearchOpen(headerHeight, appearAnimation);
        animateSearchClose(headerHeight, disappearAnimation);

        // If focus lands on the hint container, the search field gives up its own focus, so the
        // container cannot hold search open by itself.
        searchContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    searchView.clearFocus();
                }
            }
        });

        // Acts as a gate. Off the root path, or in any mode other than VIEW or SEARCH, any focus
        // gained is dropped at once and nothing animates. Otherwise, gaining focus from VIEW opens
        // search and sets the mode to SEARCH. Losing focus with an empty query closes search and
        // returns to VIEW. Losing focus with text still typed leaves search open.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!menuController.isAtRootPath()) {
                    if (hasFocus) {
                        searchView.clearFocus();
                    }
                    return;
                }
                if (menuController.getMode() != BrowseMode.VIEW
                        && menuController.getMode() != BrowseMode.SEARCH) {
                    if (hasFocus) {
                        searchView.clearFocus();
                    }
                    return;
                }
                searchFocused = hasFocus;
                if (hasFocus && menuController.getMode() != FileMenuController.BrowseMode.SEARCH
                        && menuController.isAtRootPath()) {
                    // Measured only once, because the update listeners later change the bar's
                    // layout height; measuring again after an open would pick up the grown height
                    // as the new base.
                    if (searchBarHeight == 0) {
                        searchBarHeight = searchBarView.getHeight();
                    }
                    showSearchAnimator.start();
                    menuController.setMode(FileMenuController.BrowseMode.SEARCH);
                } else if (!hasFocus) {
                    if (TextUtils.isEmpty(searchView.getQuery().toString())) {
                        hideSearchAnimator.start();
                        menuController.setMode(FileMenuController.BrowseMode.VIEW);
                    }
                } else if (hasFocus && !menuController.isAtRootPath()) {
                    hideSearchAnimator.start();
                    menuController.setMode(FileMenuController.BrowseMode.VIEW);
                }
                // The bars are refreshed on every pass that got past the gates, whether or not the
                // mode changed.
                menuController.updateBars();
            }
        });

        // Filters results as the user types, but first rejects text when the search header is
        // hidden or when the screen is in action mode.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // With the search header gone, any typed text is wiped. The reset is posted, so it
                // runs after this callback returns rather than changing the query from inside its
                // own change event.
                if (findViewById(R.id.search_header).getVisibility() == View.GONE) {
                    if (!TextUtils.isEmpty(newText)) {
                        searchView.post(new Runnable() {
                            @Override
                            public void run() {
                                searchView.setQuery("", false);
                            }
                        });
                    }
                    return false;
                }
                if (menuController.getMode() == BrowseMode.ACTION_MODE) {
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            searchView.setQuery("", false);
                        }
                    });
                    return false;
                }
                // Typing while unfocused pulls focus back, which runs the focus listener and can
                // open search.
                if (!searchView.hasFocus() && !TextUtils.isEmpty(newText)) {
                    searchView.requestFocus();
                }
                // A visible hint container is hidden on any text change. A hidden container comes
                // back only in search mode when the query has been cleared to empty.
                if (searchContainer != null && searchContainer.getVisibility() == View.VISIBLE) {
                    searchContainer.setVisibility(View.GONE);
                } else if (menuController.getMode() == BrowseMode.SEARCH && newText.isEmpty()) {
                    if (searchContainer.getVisibility() == View.GONE) {
                        searchContainer.setVisibility(View.VISIBLE);
                    }
                }
                // Sends the query to whichever fragment matches browseType: the category list
                // filters for type 2, and the file list searches for type 1. A fragment that is
                // missing is skipped, and the method still returns true.
                switch(browseType) {
                    case 2:
                        CategoryListFragment categoryListFragment = (CategoryListFragment) getFragmentManager()
                                .findFragmentByTag(CategoryListFragment.TAG);
                        if (categoryListFragment != null) {
                            categoryListFragment.applySearchFilter(newText);
                        }
                        break;
                    case 1:
                        FileListFragment fileListFragment = (FileListFragment) getFragmentManager()
                                .findFragmentByTag(FileListFragment.TAG);
                        if (fileListFragment != null) {
                            fileListFragment.search(newText);
                        }
                        break;
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, because
                // filtering already happens on each change.
                return false;
            }
        });

        // Gives the controller the search header view so it can manage that view along with the
        // bars.
        menuController.setHeaderView(findViewById(R.id.search_header));
    }

    /**
     * Shows or hides the search title inside the controller's extra view, and silently does
     * nothing if that view or the title is absent.
     */
    private void setSearchTitleVisible(boolean visible) {
        View extraView = menuController.getExtraView();
        if (extraView != null) {
            View searchTitleView = extraView.findViewById(R.id.search_title_view);
            if (searchTitleView != null) {
                searchTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Finds the toolbar widgets inside their two sub-layouts and wires their clicks to this
     * activity.
     */
    private void initTitleBar() {
        headerView = findViewById(R.id.title_header);
        toolbarView =  findViewById(R.id.toolbar_view);
        toolbarLayout = toolbarView.findViewById(R.id.browse_view);
        backIcon = toolbarLayout.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        selectButton = toolbarLayout.findViewById(R.id.select_mode);
        selectButton.setOnClickListener(this);
        actionModeLayout = toolbarView.findViewById(R.id.action_mode_layout);
        menuText = actionModeLayout.findViewById(R.id.menu_text);
        menuText.setOnClickListener(this);
        pathText = toolbarLayout.findViewById(R.id.current_path);
        // fileContentInfo is already set at this point because onCreate reads the intent before
        // calling initViews, so a category screen opens with its category name as the title.
        if (fileContentInfo != null) {
            pathText.setText(StorageUtils.getCategoryName(this, fileContentInfo.getType()));
        } else {
            pathText.setText(R.string.file_browser);
        }
        menuController.setActionView(selectButton);
    }

    // A font scale or locale change means the activity will be recreated.
    private boolean isConfigChangeRestart(Configuration newConfig) {
        if (originalConfig != null && newConfig != null) {
            // Configuration.diff returns a bit mask of changed fields. Only the font-scale and
            // locale bits count here, so a change such as orientation returns false, and a null on
            // either side also returns false.
            int diff = originalConfig.diff(newConfig);
            if ((diff & ActivityInfo.CONFIG_FONT_SCALE) != 0) {
                return true;
            }
            if ((diff & ActivityInfo.CONFIG_LOCALE) != 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Moves the controller's file operator into the application whenever its operation type is
     * anything but none, and returns whether it did. It returns false when the application is not
     * a FileManagerApplication.
     */
    private boolean saveFileOperation() {
        if (getApplication() instanceof FileManagerApplication) {
            FileManagerApplication application = (FileManagerApplication) getApplication();
            if (!menuController.getFileOperator().getOperationType().equals(FileOperation.OperationType.none)) {
                application.setFileOperation(menuController.getFileOperator());
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the close button's parent a layout transition. The button slides in from 120 px to the
     * right when it appears and slides 120 px back out when it disappears. A null CHANGING
     * animator means its siblings move without animation, and zero start delays let the slide
     * begin at once.
     */
    private void setupLayoutTransition() {
        LayoutTransition transition = new LayoutTransition();
        Animator animator = ObjectAnimator.ofFloat(searchCloseButton, View.TRANSLATION_X, 120, 0);
        transition.setAnimator(LayoutTransition.APPEARING, animator);
        Animator disappearingAnimator = ObjectAnimator
                .ofFloat(searchCloseButton, View.TRANSLATION_X, 0, 120);
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnimator);
        transition.setAnimator(LayoutTransition.CHANGING, null);
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        ViewGroup parent = (ViewGroup) searchCloseButton.getParent();
        parent.setLayoutTransition(transition);
    }

    // Restyles the SearchView's internal text field and close button through reflection.
    private void customizeSearchView() {
        try {
            // The two field names are private SearchView internals. If either is missing, the
            // exception is caught and logged, and every step after the failed lookup is skipped,
            // leaving the default look.
            Field searchViewField = searchView.getClass().getDeclaredField("mSearchSrcTextView");
            searchViewField.setAccessible(true);
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchViewField.get(searchView);

            LinearLayout.LayoutParams editParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            searchTextView.setPaddingRelative(0, 0, 0, 0);
            searchTextView.setPadding(0, 0, 0, 0);
            searchTextView.setLayoutParams(editParams);
            searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            searchTextView.setTextColor(getResources().getColor(R.color.black_color));
            searchTextView.setHintTextColor(getResources().getColor(R.color.black_color_translucency));
            // Replaces any existing input filters with one that caps the query at 50 characters.
            searchTextView.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(50)});

            Field closeButtonField = searchView.getClass().getDeclaredField("mCloseButton");
            closeButtonField.setAccessible(true);
            ImageView closeButton = (ImageView) closeButtonField.get(searchView);
            LinearLayout.LayoutParams closeButtonParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            closeButtonParams.gravity = Gravity.CENTER_VERTICAL;

            closeButtonParams.setMargins(0, 0, 0, 0);
            closeButton.setPaddingRelative(0, 0, 0, 0);
            closeButton.setPadding(0, 0, 0, 0);
            closeButton.setLayoutParams(closeButtonParams);

            LinearLayout.LayoutParams searchIconParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            searchIconParams.gravity = Gravity.CENTER_VERTICAL;
            searchIconParams.setMargins(0, 0, 0, 0);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the closing half into hideSearchAnimator, sliding both the toolbar and the search bar
     * back to a translation of 0.
     */
    private void animateSearchClose(int headerHeight,
                                    final AlphaAnimation searchDisappearAnimation) {
        ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(toolbarView, "translationY", 0);
        headerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator slideUpAnimator = ObjectAnimator.ofFloat(searchBarView, "translationY", 0f);
        headerAnimator.addListener(new Animator.AnimatorListener() {
            // At the start the close button is hidden, and the hint container fades out only if it
            // is currently visible. At the end the bottom bar and the search title swap back, and
            // the query is cleared without submitting.
            @Override
            public void onAnimationStart(Animator animator) {
                searchCloseButton.setVisibility(View.GONE);
                searchContainer.clearAnimation();
                if (searchContainer.getVisibility() == View.VISIBLE) {
                    searchContainer.startAnimation(searchDisappearAnimation);
                }
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                bottomMenuBar.setVisibility(View.VISIBLE);
                setSearchTitleVisible(false);
                searchView.setQuery("", false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        slideUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator != null && animator.getAnimatedValue() != null) {
                    Float animatedValue = (Float) animator.getAnimatedValue();
                    // While closing, the value moves from its current negative offset back to 0,
                    // so the height shrinks back toward the base. With a base of 100, a value of
                    // -20.0 gives an offset of -19 and a height of 119, and a value of 0 gives
                    // 100.
                    int offset = (int) (animatedValue + 0.5f);
                    searchBarView.getLayoutParams().height = searchBarHeight - offset;
                    searchBarView.requestLayout();
                    searchBarView.invalidate();
                }
            }
        });
        hideSearchAnimator.play(slideUpAnimator).with(headerAnimator);
    }

    /**
     * No permission check is needed when restoring a saved search state, because onCreate finishes
     * the activity in that case.
     */
    @Override
    public boolean isPermissionCheckNeeded(Bundle savedInstanceState) {
        return !isSearchRestore(savedInstanceState);
    }

    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Reuses the fragment already registered under the matching tag, or creates one configured
     * from the intent data. Using replace keeps a single fragment in the container. Either
     * fragment receives the grant flag, but the extract listener is registered only when
     * permission is granted.
     */
    @Override
    public void onPermissionResult(boolean isGranted) {
        Logger.log(TAG, "nthpower, onResultPermission, mBrowseType:" + browseType);
        permissionGranted = isGranted;
        switch (browseType) {
            case 1:
                FileListFragment fileListFragment = (FileListFragment) getFragmentManager()
                        .findFragmentByTag(FileListFragment.TAG);
                if (fileListFragment == null) {
                    fileListFragment = FileListFragment.newInstance();
                    // A new file list is rooted at the storage root and opens at the path from the
                    // intent.
                    fileListFragment.setRootPath(StorageUtils.getStorageRoot());
                    fileListFragment.setCurrentPath(fileContentPath);
                    fileListFragment.setExtensions(null);
                }
                fileListFragment.setPermissionGranted(isGranted);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.browse_fragment_container,
                        fileListFragment, FileListFragment.TAG);
                transaction.commit();
                break;
            case 2:
                CategoryListFragment categoryListFragment = (CategoryListFragment) getFragmentManager()
                        .findFragmentByTag(CategoryListFragment.TAG);
                if (categoryListFragment == null) {
                    categoryListFragment = CategoryListFragment.newInstance();
                    categoryListFragment.setCategory(fileContentInfo);
                    categoryListFragment.setBrowseType(browseType);
                }
                categoryListFragment.setPermissionGranted(isGranted);

                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.browse_fragment_container,
                        categoryListFragment, CategoryListFragment.TAG);
                transaction.commit();
                break;
        }
        if (isGranted) {
            registerFileOperationListener();
        }
    }

    /**
     * Relies on the count and select-all views found in onCreateActionMode, so it is meant to be
     * called while selection mode is active. The label toggles between select all and unselect all
     * to match the next tap.
     */
    @Override
    public void updateSelectionInfo() {
        boolean isAllSelected = menuController.isAllSelected();
        int numSelectedFiles = menuController.getSelectedCount();
        String selectionText = getString(R.string.number_checked, String.valueOf(numSelectedFiles));
        selectedCountText.setText(selectionText);
        selectAllText.setText(isAllSelected ? R.string.unselect_all : R.string.select_all);
    }

    /**
     * Called when an extraction finishes with the output path. An empty path or a destroyed
     * activity is ignored. Otherwise search is left, and the path is shown in a file list;
     * browseType becomes 1, so later queries go to the file list.
     */
    @Override
    public void onComplete(String filePath) {
        if (TextUtils.isEmpty(filePath) || isDestroyed()) {
            return;
        }
        if (menuController.getMode() == BrowseMode.SEARCH) {
            clearSearchFocus();
        }
        FileListFragment fileListFragment = (FileListFragment) getFragmentManager()
                .findFragmentByTag(FileListFragment.TAG);
        // No file list under its tag means the category list is the one showing.
        if (fileListFragment == null) {
            fileListFragment = FileListFragment.newInstance();
            // The category list goes first, so the new list finds its own views and keeps the bar.
            getFragmentManager().beginTransaction().remove(getFragmentManager()
                    .findFragmentByTag(CategoryListFragment.TAG)).commitNowAllowingStateLoss();
        } else {
            // An existing file list first drops its active search filter, with null, before it
            // moves to the new path.
            fileListFragment.search(null);
        }

        fileListFragment.setCurrentPath(filePath);
        fileListFragment.setExtensions(null);
        fileListFragment.setPermissionGranted(permissionGranted);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.browse_fragment_container,
                fileListFragment, FileListFragment.TAG);
        // Allowing state loss lets a callback that arrives after the state has been saved still
        // switch fragments without throwing.
        transaction.commitAllowingStateLoss();
        browseType = 1;
        menuController.setCurrentPath(filePath);
        // The title goes back to the generic one because the screen no longer shows a category.
        pathText.setText(R.string.file_browser);
    }

    /**
     * Focus is requested first and the query emptied before focus is cleared. That way the focus
     * listener sees focus lost with an empty query, which runs the close animation and returns the
     * mode to VIEW.
     */
    public void clearSearchFocus() {
        searchView.requestFocus();
        searchView.setQuery("", false);
        searchView.clearFocus();
    }

    /**
     * A full selection is cleared and any other state selects every entry. The counts and
     * bars are then redrawn.
     */
    protected void toggleSelectAll() {
        if (menuController.isAllSelected()) {
            menuController.clearSelection();
        } else {
            menuController.selectAll();
        }
        updateSelectionInfo();
        menuController.updateBars();
    }

    /**
     * Handles back in priority order: leave search, then leave selection, then defer to the
     * inherited back handling only when the controller says it can go up. Otherwise back does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (menuController.getMode() == BrowseMode.SEARCH) {
            searchView.requestFocus();
            searchView.setQuery("", false);
            searchView.clearFocus();
        } else if (actionMode != null) {
            // The mode is set here because onDestroyActionMode clears the selection but never
            // resets the mode.
            menuController.setMode(BrowseMode.VIEW);
            actionMode.finish();
        } else if (menuController.canGoUp()) {
            super.onBackPressed();
        }
    }

    /**
     * The back icon finishes the activity in any state. The select button is ignored while the
     * controller is busy or searching.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.select_mode:
                if (!menuController.isBusy()
                        && menuController.getMode() != FileMenuController.BrowseMode.SEARCH) {
                    startSelectionMode();
                }
                break;
            case R.id.search_close_button:
                clearSearchFocus();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browse);
        // Registers with the file opener here; onDestroy unregisters it.
        FileOpener.register(this);
        FileOperationCenter.getInstance(appContext).init();
        menuController.attachListController(this);
        
        // Initializes the mount manager only when it knows of no mounts, so an existing set of
        // mounts is kept.
        if (MountPointManager.getInstance().getMountCount() == 0) {
            MountPointManager.getInstance().init(getApplication());
        }
        
        Intent intent = getIntent();
        String modeString = intent.getStringExtra("extra_browse_mode");
        // Any saved mode at all forces VIEW, so neither paste nor action mode is restored after
        // recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("extra_browse_mode") != null) {
                modeString = BrowseMode.VIEW.toString();
            }
        }

        if (modeString != null) {
            // valueOf throws IllegalArgumentException for a string that is not a BrowseMode name.
            // PASTE mode also marks the controller's selection as cut or copy, depending on the
            // move extra.
            browseMode = BrowseMode.valueOf(modeString);
            if (browseMode == BrowseMode.PASTE) {
                boolean isMove = intent.getBooleanExtra("extra_is_move_file", false);
                if (isMove) {
                    menuController.cutSelected();
                } else {
                    menuController.copySelected();
                }
            }
        } else {
            browseMode = BrowseMode.VIEW;
        }
        menuController.setMode(browseMode);
        
        // Defaults to 0, in which case no content extra is read and no fragment is added later.
        browseType = intent.getIntExtra("extra_browse_type", 0);
        switch (browseType) {
            case 1:
                fileContentPath = intent.getStringExtra("extra_file_content");
                break;
            case 2:
                fileContentInfo = (FileCategory) intent.getSerializableExtra("extra_file_content");
                break;
        }
        initViews();
        // The snapshot is taken after the views are built and is the base for
        // isConfigChangeRestart; the callback is registered right after it.
        originalConfig = new Configuration(getResources().getConfiguration());
        getApplication().registerComponentCallbacks(mConfigChangedCallback);
        // A restored search is closed immediately, after all registrations, so onDestroy still
        // finds the callback to unregister.
        if (isSearchRestore(savedInstanceState)) {
            finish();
        }
    }

    /**
     * Uses the action-mode layout as the mode's custom view. Select all toggles the whole
     * selection and hides the content, while the done text shows the content again and leaves
     * selection mode. The controller then switches to ACTION_MODE and redraws its toolbar.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        View selectionMenuView = findViewById(R.id.action_mode_layout);
        mode.setCustomView(selectionMenuView);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch(view.getId()) {
                    case R.id.select_all:
                        toggleSelectAll();
                        menuController.setContentVisible(false);
                        break;
                    case R.id.menu_text:
                        menuController.setContentVisible(true);
                        if (actionMode != null) {
                            menuController.setMode(BrowseMode.VIEW);
                            actionMode.finish();
                        }
                        break;
                }
            }
        };
        selectedCountText = selectionMenuView.findViewById(R.id.selected_count);
        selectAllText = selectionMenuView.findViewById(R.id.select_all);
        selectAllText.setOnClickListener(clickListener);
        doneText = selectionMenuView.findViewById(R.id.menu_text);
        doneText.setOnClickListener(clickListener);
        menuController.setMode(BrowseMode.ACTION_MODE);
        menuController.updateToolbar();
        return false;
    }

    /**
     * Stores any pending file operation in the application so it outlives this screen, then undoes
     * the file opener registration and the configuration callback registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        boolean operationSaved = saveFileOperation();
        Logger.log(TAG, "onDestroy, saveFileOperation:" + operationSaved);
        FileOpener.unregister(this);
        menuController.resetButtons();
        getApplication().unregisterComponentCallbacks(mConfigChangedCallback);
    }

    /**
     * Clearing actionMode means back presses stop routing to selection. The selection is then
     * emptied, and the list, toolbar, bars and controls are all refreshed.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        menuController.clearSelection();
        menuController.reloadFiles();
        menuController.updateToolbar();
        menuController.updateBars();
        menuController.updateControls();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Refreshes the selection count, shows the content and reloads the list each time the mode is
     * prepared.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        updateSelectionInfo();
        menuController.setContentVisible(true);
        menuController.reloadFiles();
        menuController.updateBars();
        return false;
    }

    /**
     * With no mounts known on resume, there is no storage to browse, so the screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MountPointManager.getInstance().getMountCount() == 0) {
            Logger.log(TAG, "onResume, mount count is 0.");
            finish();
        }
    }

    /**
     * Saves the controller's live mode. onCreate only checks whether it is present, which forces
     * VIEW, and isSearchRestore checks whether it equals SEARCH.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        browseMode = menuController.getMode();
        String mode = browseMode.toString();
        outState.putString("extra_browse_mode", mode);
        Logger.log(TAG, "onSaveInstanceState, mBrowseMode:" + browseMode);
    }

    /**
     * True only when a saved bundle holds the SEARCH mode name; a null bundle or any other mode
     * gives false.
     */
    public boolean isSearchRestore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String mode = savedInstanceState.getString("extra_browse_mode");
            if (BrowseMode.SEARCH.toString().equals(mode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes this activity as the callback, so the action-mode create, prepare and destroy methods
     * above run for this mode.
     */
    public void startSelectionMode() {
        startActionMode(this);
    }
}
