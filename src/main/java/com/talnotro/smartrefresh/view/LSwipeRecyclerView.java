/*
 * A RecyclerView that adds three touch behaviours: drag-selection over row checkboxes, horizontal
 * swipe menus in LSwipeMenuLayout rows, and an elastic over-pull that shifts the whole list
 * vertically and springs back. dispatchTouchEvent runs first; a down inside a row's visible
 * "checkbox_layout" container sets checkboxTouched and claims the gesture, toggling boxes the
 * finger crosses and scrolling near the edges. While that flag is set, onInterceptTouchEvent skips
 * swipe handling and onTouchEvent consumes everything. Otherwise onInterceptTouchEvent classifies
 * the gesture against touch slop in swipeState, and onTouchEvent either forwards horizontal moves
 * to the captured menu layout or translates the list at its scroll ends, starting a rebound
 * animator on release.
 */
package com.talnotro.smartrefresh.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.MultiPurposeListener;

public class LSwipeRecyclerView extends RecyclerView {

    /**
     * onSwipeStart fires from onInterceptTouchEvent once horizontal travel first exceeds touch
     * slop and a row layout was captured; onSwipeEnd fires on up or cancel of a horizontal
     * gesture. Both receive child indices from findChildPosition, and onSwipeEnd gets -1 when the
     * menu ended closed.
     */
    public interface SwipeListener {
        void onSwipeStart(int position);
        void onSwipeEnd(int position);
    }

    /**
     * 0 while the gesture is unclassified, 1 for a horizontal swipe or a menu interaction, 2 for
     * vertical movement; reset to 0 by each down in onInterceptTouchEvent.
     */
    private int swipeState = 0;
    private float downX;
    private int touchSlop;
    /**
     * Row layout captured by the latest down; it is kept across gestures so a later down can
     * detect an open menu and close it.
     */
    private LSwipeMenuLayout openMenuLayout;
    /**
     * Index from the previous down; matching swipedPosition means a second down on the same row.
     */
    private int previousSwipedPosition = -1;
    private int swipedPosition = -1;
    private Interpolator interpolator;
    private Animator.AnimatorListener animatorListener;
    /**
     * Kept so a new drag in onTouchEvent can cancel a rebound still in progress.
     */
    private ObjectAnimator reboundAnimator;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private MultiPurposeListener multiPurposeListener;
    private SwipeListener swipeListener;
    // RecyclerView Variables
    private boolean canTranslate=true;
    /**
     * Damping for the over-pull: with 0.5, a 40 px finger move shifts the list 20 px.
     */
    private float moveFactor = 0.5f;
    private float lastY;
    /**
     * Rebound length in milliseconds.
     */
    private long duration = 250;
    private boolean canSwipe = true;
    private boolean canPullDown = true;
    private boolean canPullUp = true;
    /**
     * Latches that keep an over-pull going after the list leaves its edge; cleared when the new
     * translation crosses zero or when a rebound ends.
     */
    private boolean pullingDown;
    private boolean pullingUp;

    //Multiple Selection
    private int previousFirstVisible = 0;
    /**
     * Reused by findChildPosition to avoid allocating a Rect per event.
     */
    private Rect hitRect = null;
    /**
     * Adapter positions refreshed on each dispatch, but only under a LinearLayoutManager;
     * otherwise they stay -1 and drag-selection moves are ignored.
     */
    private int firstVisiblePosition = -1;
    private int lastVisiblePosition = -1;
    /**
     * Child index, not adapter position, under the down.
     */
    private int touchedPosition = -1;
    private int lastTouchedPosition = -1;
    /**
     * Set when a down lands inside a checkbox column; it routes the rest of the gesture to
     * drag-selection.
     */
    private boolean checkboxTouched = false;
    private int lastTouchY = -1;
    /**
     * Counts edge moves so auto-scroll fires on the first and then every fifth one.
     */
    private int moveCount = 0;
    /**
     * True while the drag travels upward, false while downward; set by the first move and flipped
     * on each reversal.
     */
    private boolean selectingDown = false;
    /**
     * Makes the first move after the down only record direction.
     */
    private boolean justPressedCheckbox = false;
    /**
     * Horizontal span of the container at the down; later moves toggle only while x stays inside
     * it.
     */
    private float checkboxLeft = -1,checkboxRight = -1;


    public LSwipeRecyclerView(Context context) {
        super(context);
        init();
    }

    public LSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LSwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        interpolator = new DecelerateInterpolator();
    }

    /**
     * Walks children from last to first, so the child drawn on top wins where hit rects overlap,
     * and returns the child index of the first visible one containing the point, or -1.
     */
    private int findChildPosition(int x, int y) {
        final Rect frame = hitRect == null ? (hitRect = new Rect()) : hitRect;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Toggles the first child of the touched row's tagged container, and only when it is visible.
     */
    private void toggleTouchedCheckBox () {
        View touchedView = getChildAt(touchedPosition);
        if (touchedView == null) {
            return;
        }
        ViewGroup checkboxContainer = touchedView.findViewWithTag("checkbox_layout");
        if (checkboxContainer == null) {
            return;
        }
        CheckBox touchedCheckBox = (CheckBox) checkboxContainer.getChildAt(0);
        if (touchedCheckBox != null && touchedCheckBox.getVisibility() == VISIBLE) {
            touchedCheckBox.toggle();
        }

    }

    /**
     * Refreshes the visible range on every event, since scrollToPosition can move the list in the
     * middle of a drag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm  = (LinearLayoutManager) lm;
            firstVisiblePosition = llm.findFirstVisibleItemPosition();
            lastVisiblePosition = llm.findLastVisibleItemPosition();
        }

        int x, y, position;

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) e.getX();
                y = (int) e.getY();
                lastTouchY = y;
                previousFirstVisible = firstVisiblePosition;
                // touchedPosition and lastTouchedPosition are child indices; previousFirstVisible
                // pairs with them to form an adapter-level position.
                touchedPosition = findChildPosition (x, y);
                lastTouchedPosition = touchedPosition;
                if (touchedPosition > -1) {
                    View touchedView = getChildAt(touchedPosition);
                    if (touchedView == null) {
                        Log.e("CheckBoxRecyclerView", "dispatchTouchEvent() ", new Throwable("Cannot get item view!"));
                    } else {
                        View checkboxContainer = touchedView.findViewWithTag("checkbox_layout");
                        if (checkboxContainer == null || checkboxContainer.getVisibility() != VISIBLE) {
                            checkboxTouched = false;
                            Log.e("CheckBoxRecyclerView", "dispatchTouchEvent() ", new Throwable("Cannot get CheckBoxContainer!"));
                        } else {
                            // Both edges include translationX, so the column follows the
                            // container's drawn position.
                            checkboxLeft = checkboxContainer.getX();
                            checkboxRight = checkboxContainer.getRight() + checkboxContainer.getTranslationX();
                            if (x >= checkboxLeft && x <= checkboxRight) {
                                checkboxTouched = true;
                                justPressedCheckbox = true;
                            } else {
                                checkboxTouched = false;
                            }

                            // Returning true without calling super keeps the down from reaching
                            // children, onInterceptTouchEvent and onTouchEvent.
                            if (checkboxTouched) {
                                toggleTouchedCheckBox ();
                                return true;
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (checkboxTouched) {
                    x = (int) e.getX();
                    y = (int) e.getY();
                    position = findChildPosition (x, y);
                    // Without a known visible range the move falls through to normal dispatch.
                    if (firstVisiblePosition == -1 || lastVisiblePosition == -1) {
                        break;
                    }
                    // Rows are compared as child index plus first visible position, so scrolling
                    // alone is not a row change: child 3 with first 10 gives 13, and after a
                    // one-row scroll child 2 with first 11 is still 13.
                    if (position != -1) {
                        //Check touched position
                        if (position + firstVisiblePosition != lastTouchedPosition + previousFirstVisible) {
                            //If between checkboxLeft and checkboxRight then Toggle
                            if (x >= checkboxLeft && x <= checkboxRight) {
                                //Direction
                                if (justPressedCheckbox) {
                                    //First move after pressing: just get the select direction flag
                                    justPressedCheckbox = false;
                                    // Moving down or staying level records false; moving up
                                    // records true.
                                    if (y >= lastTouchY) {
                                        selectingDown = false;
                                    } else {
                                        selectingDown = true;
                                    }
                                } else {
                                    // A reversal toggles the row just left back as well as the new
                                    // row, so crossing a row twice restores it.
                                    if (position + firstVisiblePosition > lastTouchedPosition + previousFirstVisible && selectingDown) {
                                        toggleCheckBox(lastTouchedPosition);
                                        selectingDown = false;
                                    } else if (position + firstVisiblePosition < lastTouchedPosition + previousFirstVisible && !selectingDown) {
                                        toggleCheckBox(lastTouchedPosition);
                                        selectingDown = true;
                                    }
                                }
                                //Change the state of this position
                                toggleCheckBox(position);
                            }
                        }
                        //Prepare if needs scrolling
                        if (lastVisiblePosition - firstVisiblePosition - position < 1 && y > lastTouchY) {
                            // Reached moving down over a child index of at least last minus first;
                            // with first 10 and last 17, child 7 gives 17 - 10 - 7 = 0, and the
                            // list scrolls to adapter position 18.
                            if (getChildAt(position) != null && moveCount % 5 == 0) {
                                scrollToPosition(lastVisiblePosition + 1);
                            }
                            moveCount ++;
                        } else if (position < 2 && y < lastTouchY) {
                            // Moving up over child 0 or 1 scrolls to the adapter position above
                            // the first visible one, again throttled by moveCount.
                            if (getChildAt(position) != null && moveCount % 5 == 0) {
                                scrollToPosition(firstVisiblePosition - 1);
                            }
                            moveCount ++;
                        }
                        // The new row, Y and first visible position become the reference for the
                        // next move's comparison.
                        lastTouchY = y;
                        lastTouchedPosition = position;
                        previousFirstVisible = firstVisiblePosition;
                        // Consumes the move so RecyclerView does not scroll the list under the
                        // drag.
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (checkboxTouched) {
                    // Resetting the counter makes the first edge move of the next drag scroll at
                    // once.
                    moveCount = 0;
                    checkboxTouched = false;
                    // Ends the drag-selection; super is skipped for this up or cancel.
                    return false;
                }
                break;
        }

        return super.dispatchTouchEvent (e);
    }

    /**
     * position is a child index; values outside the child range, or rows without a visible tagged
     * container, are ignored.
     */
    public void toggleCheckBox (int position) {
        if (position >= 0 && position < this.getChildCount()) {
            View changedView = this.getChildAt (position);
            if (changedView != null) {
                ViewGroup checkboxContainer = changedView.findViewWithTag("checkbox_layout");
                if (checkboxContainer != null && checkboxContainer.getVisibility() == VISIBLE) {
                    CheckBox changeCheckbox = (CheckBox) checkboxContainer.getChildAt(0);
                    if (changeCheckbox != null) {
                        Log.d("CheckBoxRecyclerView", "changeCheckBoxState() selectCheckBox: " + position);
                        changeCheckbox.toggle();
                    }
                }
            }
        }
    }

    public float getMOVE_FACTOR() {
        return moveFactor;
    }

    public long getmDuration() {
        return duration;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges inclusive.
     */
    public static boolean isEventInView(View view,MotionEvent event){
        int []location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return !(event.getRawX() < x || event.getRawX() > (x + view.getWidth()) || event.getRawY() < y || event.getRawY() > (y + view.getHeight()));

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // lastY is recorded on every down, even when swipe handling is skipped, so the over-pull
        // distance starts at the down point.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            lastY = event.getY();
        }

        if (canSwipe && !checkboxTouched) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    lastY = event.getY();
                    // super runs first so RecyclerView records its own down state even when this
                    // method returns true below.
                    boolean handled = super.onInterceptTouchEvent(event);
                    swipeState = 0;
                    previousSwipedPosition = swipedPosition;
                    swipedPosition = findChildPosition(x, y);
                    // A second down on the row whose menu is open sends the gesture to that menu
                    // as a swipe.
                    if(swipedPosition == previousSwipedPosition && openMenuLayout!=null && openMenuLayout.isMenuOpen()){
                        swipeState = 1;
                        openMenuLayout.handleSwipeEvent(event);
                        return true;
                    }
                    // A down elsewhere while a menu is open closes it and consumes the gesture, so
                    // the tap does not reach the new row.
                    if (openMenuLayout != null && openMenuLayout.isMenuOpen()) {
                        openMenuLayout.closeMenu();
                        openMenuLayout = null;
                        swipeState = 1;
                        return true;
                    }
                    if (swipedPosition != -1) {
                        View view = getChildAt(swipedPosition);
                        if (view instanceof LSwipeMenuLayout) {
                            if(openMenuLayout!=null && openMenuLayout.isMenuOpen()){
                                if(!isEventInView(openMenuLayout.getmMenuView(),event))
                                    return true;
                            }
                            // Each down on a menu row captures it and forwards the down, giving
                            // the layout a start point for a possible swipe.
                            openMenuLayout = (LSwipeMenuLayout) view;
                            openMenuLayout.handleSwipeEvent(event);
                        }
                    }
                    return handled;
                case MotionEvent.ACTION_MOVE:
                    // Distances are measured from the down point; the state is decided once per
                    // gesture.
                    float dy = Math.abs((event.getY() - lastY));
                    float dx = Math.abs((event.getX() - downX));
                    //如果左右滑动了，拦截掉，不给子View处理】
                    if (swipeState == 0) {
                        // Vertical is checked first, so it wins when both axes pass the slop;
                        // state 2 leaves scrolling to RecyclerView.
                        if (dy > touchSlop) {
                            swipeState = 2;
                        } else if (dx > touchSlop) {
                            // Returning true steals the gesture from children, so later moves
                            // arrive in onTouchEvent.
                            swipeState = 1;
                            if (swipeListener != null && openMenuLayout != null) {
                                swipeListener.onSwipeStart(swipedPosition);
                            }
                            return true;
                        }
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During drag-selection every event is consumed here.
        if (checkboxTouched) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (canSwipe) {
                    // Repeats the intercept's open-menu checks for a down that reaches this view
                    // itself.
                    if (swipedPosition == previousSwipedPosition && openMenuLayout!=null && openMenuLayout.isMenuOpen()) {
                        swipeState = 1;
                        openMenuLayout.handleSwipeEvent(event);
                        return true;
                    }
                    if (openMenuLayout != null && openMenuLayout.isMenuOpen()) {
                        openMenuLayout.closeMenu();
                        openMenuLayout = null;
                        swipeState = 1;
                        return super.onTouchEvent(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastY = event.getY(0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastY = event.getY(1);
                break;
            case MotionEvent.ACTION_MOVE:
                //RefreshLayout
                float dy = event.getY() - lastY;
                lastY = event.getY();
                // The menu gets the move, and RecyclerView receives the same event rewritten as a
                // cancel so it does not scroll meanwhile.
                if (canSwipe && swipeState == 1) {
                    if (openMenuLayout != null) {
                        openMenuLayout.handleSwipeEvent(event);
                    }
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(event);
                    return true;
                }
                // A drag during a rebound stops it, so the two no longer both set translationY.
                if (reboundAnimator != null) {
                    reboundAnimator.cancel();
                }
                // dis is the target translation, the current one plus the damped delta: at 30 px
                // with a 20 px finger move and factor 0.5, it is 40.
                int dis = (int) (dy * moveFactor + getTranslationY());
                // Pull-down starts only at scroll offset 0 with a positive target and continues
                // while latched; a target of 0 or less clears the latch and the event falls
                // through to normal scrolling.
                if (canPullDown && ((computeVerticalScrollOffset() == 0 && dis > 0) || pullingDown)) {
                    if (dis > 0) {
                        //下拉
                        setTranslationY(dis);
                        if(multiPurposeListener != null)
                            multiPurposeListener.onPullingDown(Math.abs(dis));
                        pullingDown = true;
                        // Consuming the move keeps RecyclerView from scrolling while the list is
                        // translated.
                        return true;
                    } else {
                        pullingDown = false;
                    }
                } else if (canPullUp && ((computeVerticalScrollExtent() + computeVerticalScrollOffset() == computeVerticalScrollRange() && dis < 0) || pullingUp) && canTranslate) {
                    // Pull-up starts only at the bottom, where extent plus offset equals range,
                    // and is refused while a rebound is running.
                    if (dis < 0) {
                        //上拉
                        setTranslationY(dis);
                        if(multiPurposeListener != null)
                            multiPurposeListener.onPullingUp(Math.abs(dis));
                        pullingUp = true;
                        return true;
                    } else {
                        pullingUp = false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The menu settles on the up; if it ended closed the capture is dropped, otherwise
                // its menu view is told the child index.
                if (canSwipe && swipeState == 1) {
                    if (openMenuLayout != null) {
                        openMenuLayout.handleSwipeEvent(event);
                        if (!openMenuLayout.isMenuOpen()) {
                            swipedPosition = -1;
                            openMenuLayout = null;
                        }else {
                            openMenuLayout.getmMenuView().setPosition(swipedPosition);
                        }
                    }
                    if(swipeListener != null){
                        swipeListener.onSwipeEnd(swipedPosition);
                    }
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(event);
                    return true;
                }

                //RefreshLayout
                if ((canPullDown || canPullUp) && getTranslationY() != 0 && canTranslate) {
                    clearAnimation();
                    // Animates translationY from its current value to 0 over duration with
                    // deceleration.
                    ObjectAnimator animator = reboundAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getTranslationY(), 0).setDuration(duration);
                    // The listener is created once and reused for each new animator; it reads this
                    // view's translation rather than animator data.
                    if (animatorListener == null) {
                        animatorListener = new Animator.AnimatorListener() {

                            // 1 for a rebound from a downward pull, 2 from an upward one; a start
                            // at translation 0 leaves the old value.
                            private int scrollDirection;

                            @Override
                            public void onAnimationStart(Animator animation) {
                                clearAnimation();
                                canTranslate=false;
                                if(multiPurposeListener != null){
                                    int translationY = (int)getTranslationY();
                                    if(translationY > 0) {
                                        scrollDirection = 1;
                                        multiPurposeListener.onSpringBackDownStart(Math.abs(translationY));
                                    } else if(translationY < 0) {
                                        scrollDirection = 2;
                                        multiPurposeListener.onSpringBackUpStart(Math.abs(translationY));
                                    }
                                }
                                //notify Listener
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Animator calls onAnimationEnd after a cancel too, so a drag that
                                // interrupts a rebound also re-enables translation and clears both
                                // latches.
                                canTranslate=true;
                                pullingUp=false;
                                pullingDown=false;
                                if(multiPurposeListener == null) return;
                                if (scrollDirection == 1) {
                                    multiPurposeListener.onSpringBackDownEnd();
                                } else if (scrollDirection == 2) {
                                    multiPurposeListener.onSpringBackUpEnd();
                                }
                                //notify Listener
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        };
                    }

                    // Maps each animated value to the matching callback by sign; the final value 0
                    // produces no call.
                    if (updateListener == null) {
                        updateListener = new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if(multiPurposeListener == null) return;
                                float v = (float) animation.getAnimatedValue();
                                if (v > 0) {
                                    multiPurposeListener.onSpringBackDownUpdate((int) Math.abs(v));
                                } else if (v < 0) {
                                    multiPurposeListener.onSpringBackUpUpdate((int) Math.abs(v));
                                }
                            }
                        };
                    }

                    animator.setInterpolator(interpolator);
                    animator.addListener(animatorListener);
                    animator.addUpdateListener(updateListener);
                    animator.start();
                    // RecyclerView receives a cancel rather than the up, so releasing an over-pull
                    // does not start a fling.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(event);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    /**
     * Disabling swipes does not close a menu that is already open.
     */
    public void setCanSwiped(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    /**
     * Read on each move event, so a change applies to the next move.
     */
    public void setMOVE_FACTOR(float mOVE_FACTOR) {
        moveFactor = mOVE_FACTOR;
    }

    public void setOnMultiPurposeListener(MultiPurposeListener multiPurposeListener) {
        this.multiPurposeListener = multiPurposeListener;
    }
    public void setOnSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Applies to the next rebound; a running one keeps its duration.
     */
    public void setmDuration(long mDuration) {
        duration = mDuration;
    }
}
