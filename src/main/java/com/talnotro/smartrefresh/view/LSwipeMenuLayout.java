/*
 * A swipeable list row: the content fills the row and the menu is laid out just past its right
 * edge, so scrolling the row left by up to the menu's width reveals it. The list forwards its
 * touch events to handleSwipeEvent, which follows a drag from the down point and, on release,
 * animates the row open or shut and updates open. A tap on an open menu is hit-tested against the
 * menu's children. closeMenu lets the list close a row from outside.
 */
package com.talnotro.smartrefresh.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row made of a content view and an LSwipeMenuView laid out to its right. A horizontal
 * swipe, fed in by the list through handleSwipeEvent, scrolls the menu into view.
 */
public class LSwipeMenuLayout extends FrameLayout {

    /**
     * Any added child that is not an LSwipeMenuView; if several are added, the last one wins.
     */
    private View contentView;
    private LSwipeMenuView menuView;
    private boolean open;
    private float downX, downY;
    /**
     * Scroll position at ACTION_DOWN, so a drag continues from an open or half-open row.
     */
    private int downOffset;
    private final int touchSlop;
    /**
     * The running open or close animation; it is cancelled before a drag or a new animation so the
     * two never fight over scrollX.
     */
    private ValueAnimator animator;

    public LSwipeMenuLayout(Context context) {
        this(context, null);
    }

    public LSwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof LSwipeMenuView) {
            menuView = (LSwipeMenuView) child;
            menuView.setLayout(this);
        } else {
            contentView = child;
        }
    }

    public LSwipeMenuView getmMenuView() {
        return menuView;
    }

    public boolean isMenuOpen() {
        return open;
    }

    /**
     * Takes the list's own events (coordinates in the list). A tap on an open menu clicks the item
     * under the finger; any other tap closes the menu; a drag opens it past half the menu width.
     */
    public boolean handleSwipeEvent(MotionEvent event) {
        // Read on every event; before the first layout the width is 0, so the row cannot scroll.
        int menuWidth = menuView == null ? 0 : menuView.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = getScrollX();
                // down, move, up and cancel all return true; other actions, such as extra
                // pointers, return false.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (animator != null) {
                    animator.cancel();
                }
                // Moving left raises scrollX, clamped to 0..menuWidth; e.g. a menu 200 wide, down
                // at x 300 with offset 0 and finger now at 180 gives 0 + 120 = 120.
                scrollTo(Math.max(0, Math.min(menuWidth, downOffset + (int) (downX - event.getX()))), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap is an UP within touchSlop of the down point on both axes; a CANCEL is
                // never a tap.
                boolean tap = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop;
                if (tap && open) {
                    // Converts list coordinates to this row's scrolled space, where the menu
                    // starts at x = width; e.g. a row at left 0, scrollX 200, width 1000 and a tap
                    // at 900 gives 1100, inside the menu.
                    View item = findMenuItem((int) event.getX() - getLeft() + getScrollX(), (int) event.getY() - getTop());
                    if (item != null) {
                        item.performClick();
                        return true;
                    }
                }
                // Any tap that hit no item closes the row; a drag opens it only past half the
                // width, e.g. with a menu 200 wide, scrollX 101 opens and 100 closes.
                if (!tap && getScrollX() > menuWidth / 2) {
                    open = true;
                    smoothScrollTo(menuWidth);
                } else {
                    closeMenu();
                }
                return true;
        }
        return false;
    }

    public void closeMenu() {
        // open changes at once, before the animation ends, so isMenuOpen reports where the row is
        // heading.
        open = false;
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current scrollX, so a stopped animation or a partial drag carries on
        // from where it is; it always lasts 250 ms, whatever the distance.
        animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(250);
        animator.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
        animator.start();
    }

    private View findMenuItem(int x, int y) {
        if (menuView == null) {
            return null;
        }
        // Searches from the last child, which is drawn on top where children overlap; children
        // that are not VISIBLE are skipped.
        for (int i = menuView.getChildCount() - 1; i >= 0; i--) {
            View child = menuView.getChildAt(i);
            // Child bounds are relative to the menu, so the menu's own offset in the row is added.
            int left = menuView.getLeft() + child.getLeft();
            int top = menuView.getTop() + child.getTop();
            if (child.getVisibility() == VISIBLE && x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (menuView != null) {
            // UNSPECIFIED lets the menu take its natural width, while its height is forced to the
            // row's.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (contentView != null) {
            // The content always fills the row; scrolling moves it, not a new layout.
            contentView.layout(0, 0, width, height);
        }
        if (menuView != null) {
            // Starts at the right edge, outside the visible row until scrolled into view.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }
}
