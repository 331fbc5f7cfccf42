/*
 * A ListView that layers three touch behaviours: dragging down a column of checkboxes to toggle
 * many rows, a horizontal swipe to open a per-row LSwipeMenuLayout, and rubber-band over-scroll at
 * either end that translates the whole list and then springs back. dispatchTouchEvent runs first,
 * and when a press lands inside a visible row's checkbox area it keeps the gesture from ListView's
 * own handling. Other events go on to onTouchEvent, which classifies the gesture by slop as
 * horizontal or vertical. Vertical drags past the list's ends become translationY scaled by
 * moveFactor, are reported to a MultiPurposeListener, and are undone on release by an
 * ObjectAnimator.
 */
package com.talnotro.smartrefresh.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.ListView;

import listener.MultiPurposeListener;

/**
 * 自定义listview，animation和springback都自由控制，下拉上拉返回标志由另一个listener回调
 */
public class LSwipeMenuListView extends ListView {
    /**
     * Receives pull distances and spring-back progress; every call site checks it for null, so it
     * is optional.
     */
    private MultiPurposeListener multiPurposeListener;
    /**
     * Both listeners are created lazily on the first spring-back and reused by later animators, so
     * the end listener's direction field carries over between animations.
     */
    private Animator.AnimatorListener animatorEndListener;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

    public LSwipeMenuListView(Context context) {
        this(context, null);
    }

    public LSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Press coordinates in onTouchEvent; distances for the slop checks are measured from here, not
     * from the last move.
     */
    private float downX, downY;
    /**
     * Reset to NONE on each press and fixed by the first move beyond a slop; HORIZONTAL sends the
     * rest of the gesture to the row menu.
     */
    private int swipeMode;
    private static final int SWIPE_MODE_NONE = 0;
    private static final int SWIPE_MODE_HORIZONTAL = 1;
    private static final int SWIPE_MODE_VERTICAL = 2;
    private static final int OVERSCROLL_NONE = 0;
    private static final int OVERSCROLL_PULL_DOWN = 1;
    private static final int OVERSCROLL_PULL_UP = 2;
    /**
     * Leaves NONE only when the list cannot scroll further toward that end and the new offset
     * points the same way.
     */
    private int overscrollState;

    /**
     * Slops are given in dp here and converted to pixels once in init; for example 4 dp becomes 8
     * px at density 2.
     */
    private int verticalSlop = 4;
    private int horizontalSlop = 5;
    /**
     * Adapter position under the last press, compared with the next press to tell a tap on the
     * already-open row from a tap elsewhere; set to -1 once a menu closes.
     */
    private int touchedPosition;
    /**
     * The row layout that is handling swipes or whose menu is open; cleared when its menu closes.
     */
    private LSwipeMenuLayout openMenuLayout;
    /**
     * Rows mark their checkbox container with this tag, and its first child must be a CheckBox or
     * the casts below throw.
     */
    private static final String CHECKBOX_LAYOUT_TAG = "checkbox_layout";
    /**
     * -1 means no reference yet; the first event after a reset seeds it, so dy starts at zero.
     */
    private float lastMoveY = -1;
    /**
     * False while a spring-back is running, so a release during it does not start a second
     * animator.
     */
    private boolean resetAllowed = true;

    private boolean swipeEnabled = true;
    private boolean canPullDown = true;
    private boolean canPullUp = true;
    private float translationAtStart;
    /**
     * Fraction of finger travel applied to the translation: a 40 px move with 0.5 moves the list
     * 20 px.
     */
    private float moveFactor = 0.5f;
    private long duration = 250;
    private Interpolator interpolator;

    /**
     * Refreshed on every dispatched event; a child index is an adapter position minus this value.
     */
    private int firstVisiblePosition = -1;

    /**
     * Adapter positions for the checkbox drag: where it started, the row the last move was over,
     * and the row under the finger now.
     */
    private int downPosition = -1;
    private int previousPosition = -1;
    private int currentPosition = -1;
    /**
     * True while a gesture that began inside a checkbox area is being handled by
     * dispatchTouchEvent.
     */
    private boolean inCheckboxArea = false;

    /**
     * Last y of the checkbox drag; comparing against it gives the drag direction and triggers
     * auto-scroll.
     */
    private int checkboxLastY;

    /**
     * Lets a press toggle its row once; cleared after that first toggle.
     */
    private boolean pendingToggle = true;

    private int choiceCount = 1;

    /**
     * Set true when the finger moves up (y decreasing) and false when it moves down, so a later
     * move can detect a reversal.
     */
    private boolean scrollingDown = false;

    /**
     * True until the first move that reaches a new row, which only fixes the direction.
     */
    private boolean firstMoveAfterDown = false;

    private int itemHeight;

    /**
     * Counts auto-scroll moves so setSelection runs on only every third one; reset on release.
     */
    private int moveCounter = 0;
    /**
     * Horizontal bounds of the pressed row's checkbox container, taken on press from its position
     * in its parent; later moves must stay between them to toggle rows.
     */
    private float checkboxLeft = -1;
    private float checkboxRight = -1;


    /**
     * Converts dp to pixels with the display density and truncates: 5 dp at density 1.5 gives 7
     * px.
     */
    private int dipToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Runs once from the constructor; calling it again would convert the already-converted slops a
     * second time.
     */
    private void init(Context context) {
        setHeaderDividersEnabled(false);
        horizontalSlop = dipToPx(horizontalSlop);
        verticalSlop = dipToPx(verticalSlop);
        swipeMode = SWIPE_MODE_NONE;
        overscrollState = OVERSCROLL_NONE;
        interpolator = new DecelerateInterpolator();
    }

    /**
     * Toggles the pressed row's checkbox at most once per press; a press outside any row gives -1,
     * which fails the position check, and the adapter position is turned into a child index before
     * lookup.
     */
    private void toggleCheckboxAtDownPosition() {
        if (pendingToggle && downPosition >= firstVisiblePosition) {
            View child = getChildAt(downPosition - firstVisiblePosition);
            if (child != null) {
                ViewGroup cbLayout = child.findViewWithTag(CHECKBOX_LAYOUT_TAG);
                if (cbLayout != null) {
                    CheckBox cb = (CheckBox) cbLayout.getChildAt(0);
                    if (cb != null) {
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                        } else {
                            cb.setChecked(true);
                        }
                    }
                }
            }
            pendingToggle = false;
        }
    }

    /**
     * Unlike the method above, position here is a child index, not an adapter position;
     * out-of-range indices are ignored.
     */
    public void toggleCheckboxAt(int position) {
        if (position >= 0 && position < this.getChildCount()) {
            View child = this.getChildAt(position);
            if (child != null) {
                ViewGroup cbLayout = child.findViewWithTag(CHECKBOX_LAYOUT_TAG);
                if (cbLayout != null) {
                    CheckBox cb = (CheckBox) cbLayout.getChildAt(0);
                    if (cb != null) {
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                        } else {
                            cb.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before onTouchEvent for every event; a press on a visible checkbox area starts a
        // drag-select that this method handles itself, and everything else falls through to the
        // normal ListView path.
        firstVisiblePosition = getFirstVisiblePosition();
        int lastVisiblePosition = getLastVisiblePosition();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float xDown = event.getX();
                // Serves both as the y of the hit test and as the starting point for the drag
                // direction.
                checkboxLastY = (int) event.getY();
                pendingToggle = true;
                // -1 when the press is between or beyond rows, which skips the checkbox lookup
                // below.
                downPosition = pointToPosition((int) xDown, checkboxLastY);
                currentPosition = downPosition;
                previousPosition = downPosition;
                if (downPosition >= firstVisiblePosition && downPosition <= lastVisiblePosition) {
                    View child = getChildAt(downPosition - firstVisiblePosition);
                    if (child != null) {
                        itemHeight = child.getHeight();
                        View cbLayout = child.findViewWithTag(CHECKBOX_LAYOUT_TAG);
                        if (cbLayout != null && cbLayout.getVisibility() == View.VISIBLE) {
                            checkboxLeft = cbLayout.getX();
                            // getX already includes the translation on the left, so it is added to
                            // the right edge too to keep both bounds in the same coordinates.
                            checkboxRight = cbLayout.getRight() + cbLayout.getTranslationX();
                            if (xDown >= checkboxLeft && xDown <= checkboxRight) {
                                inCheckboxArea = true;
                                // Toggles at once on press and returns without calling super, so
                                // ListView never sees this down event.
                                toggleCheckboxAtDownPosition();
                                firstMoveAfterDown = true;
                                return true;
                            }
                            inCheckboxArea = false;
                        } else {
                            inCheckboxArea = false;
                            Log.e("CheckBoxListView", "dispatchTouchEvent--> ", new Throwable("Cannot get CheckBoxContainer!"));
                        }
                    } else {
                        Log.e("CheckBoxListView", "dispatchTouchEvent--> ", new Throwable("Cannot get item view!"));
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                currentPosition = pointToPosition((int) event.getX(), (int) event.getY());
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Only a drag that began in a checkbox area and is over a row is handled here;
                // over a gap pointToPosition gives -1 and the event goes to super, where
                // onTouchEvent still consumes it.
                if (inCheckboxArea && -1 != firstVisiblePosition && -1 != currentPosition && -1 != lastVisiblePosition) {
                    // Rows toggle only when the finger enters a new row while still inside the
                    // checkbox column.
                    if (currentPosition != previousPosition && x >= checkboxLeft && x <= checkboxRight) {
                        // The first new row only fixes the direction: moving from row 3 to row 4
                        // with y rising records scrollingDown as false.
                        if (firstMoveAfterDown) {
                            firstMoveAfterDown = false;

                            if (y >= checkboxLastY) {//scroll down
                                scrollingDown = false;
                            } else {//scroll up
                                scrollingDown = true;
                            }
                        } else {
                            // On a reversal of direction the row being left is toggled as well as
                            // the row being entered.
                            if (currentPosition > previousPosition && scrollingDown) {
                                toggleCheckboxAt(previousPosition - firstVisiblePosition);
                                scrollingDown = false;
                            } else if (currentPosition < previousPosition && !scrollingDown) {
                                toggleCheckboxAt(previousPosition - firstVisiblePosition);
                                scrollingDown = true;
                            }
                        }
                        // Adapter positions are turned into child indices for toggleCheckboxAt.
                        toggleCheckboxAt(currentPosition - firstVisiblePosition);
                    }
                    //Auto-scroll w/ finger
                    if (currentPosition >= lastVisiblePosition - 1 && y > checkboxLastY) {
                        // Near the bottom with the finger moving down the list advances one row,
                        // and near the top moving up it steps back one, on every third move only.
                        if (moveCounter % 3 == 0) {
                            setSelection(firstVisiblePosition + 1);
                        }
                        moveCounter++;
                    } else if (currentPosition <= firstVisiblePosition + 1 && y < checkboxLastY) {
                        if (moveCounter % 3 == 0) {
                            setSelection(firstVisiblePosition - 1);
                        }
                        moveCounter++;
                    }
                    checkboxLastY = y;
                    previousPosition = currentPosition;
                    // Consumes every checkbox-drag move so the list neither scrolls nor starts a
                    // swipe.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Ends the checkbox drag; returning false without super means ListView never gets
                // this up event either.
                if (inCheckboxArea) {
                    moveCounter = 0;
                    inCheckboxArea = false;
                    return false;
                }
                break;
            }
        }
        // Any event not claimed above gets the standard dispatch, which leads to onTouchEvent.
        return super.dispatchTouchEvent(event);
    }


    public float getMOVE_FACTOR() {
        return moveFactor;
    }

    public long getmDuration() {
        return duration;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a checkbox drag is active nothing here may scroll the list or open a menu.
        if (inCheckboxArea) {
            return true;
        }

        // Seeds the reference when no move has set it, for example after a release reset it to -1.
        if (lastMoveY == -1) {
            lastMoveY = ev.getY();
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMoveY = ev.getY();//初始化坐标
                // Kept to tell whether this press lands on the same row as the previous one.
                int oldPos = touchedPosition;
                downX = ev.getX();//按下的坐标
                downY = ev.getY();
                swipeMode = SWIPE_MODE_NONE;
                overscrollState = OVERSCROLL_NONE;// 开始没有滑动过

                touchedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());//现在的位置

                if (swipeEnabled) {
                    // Pressing the row whose menu is already open makes the whole gesture
                    // horizontal and hands it to that menu layout.
                    if (touchedPosition == oldPos && openMenuLayout != null && openMenuLayout.isMenuOpen()) {
                        swipeMode = SWIPE_MODE_HORIZONTAL;//展开了刚刚的，keypoint操作当前打开的layout
                        openMenuLayout.handleSwipeEvent(ev);
                        return true;
                    }

                    // Child index from the adapter position; for a press outside any row it is
                    // negative and getChildAt returns null.
                    View view = getChildAt(touchedPosition - getFirstVisiblePosition());
                    // Pressing any other row while a menu is open only closes that menu; the
                    // gesture is marked horizontal, so the following moves are cancelled instead
                    // of scrolling.
                    if (null != openMenuLayout && openMenuLayout.isMenuOpen()) {
                        openMenuLayout.closeMenu();//关闭之前展开的菜单
                        swipeMode = SWIPE_MODE_HORIZONTAL;
                        openMenuLayout = null;
                        return super.onTouchEvent(ev);
                    }
                    //keypoint当前点击的是新的menuLayout,swipeMode仍为默认值(未展开menu以及普通的overscroll)
                    if (view instanceof LSwipeMenuLayout) {
                        openMenuLayout = (LSwipeMenuLayout) view;
                    } else {
                        openMenuLayout = null;
                    }

                    // Every press on a swipe row is passed to it so it can track the start of a
                    // possible swipe.
                    if (openMenuLayout != null) {
                        openMenuLayout.handleSwipeEvent(ev);//交给menuLayout处理
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // -------- 水平操作 begin --------
                float dy = ev.getY() - lastMoveY;//向下滑动为正
                float absDy = Math.abs(ev.getY() - downY);
                float absDx = Math.abs(ev.getX() - downX);

                lastMoveY = ev.getY();

                if (swipeEnabled) {
                    if (swipeMode == SWIPE_MODE_HORIZONTAL) {
                        if (openMenuLayout != null) {
                            openMenuLayout.handleSwipeEvent(ev);
                        }
                        // 清除按下状态并消耗事件
                        getSelector().setState(new int[]{0});
                        // Rewriting the event to CANCEL before handing it to ListView clears its
                        // pressed and scroll tracking while this class keeps the gesture.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return true;
                    } else if (swipeMode == SWIPE_MODE_NONE) {
                        // The vertical check wins: a move that passes both slops becomes vertical.
                        if (Math.abs(absDy) > verticalSlop) {
                            swipeMode = SWIPE_MODE_VERTICAL;
                        } else if (absDx > horizontalSlop) {
                            swipeMode = SWIPE_MODE_HORIZONTAL;
                        }
                    }
                }
                // -------- 水平操作 end --------

                // -------- 只是垂直操作 begin --------
                // y轴(px)下拉距离
                int curMoveOffset = (int) (getTranslationY() + dy * moveFactor);
                // Over-scroll starts only when the list is already at that end, since
                // canScrollVertically(-1) is false once it cannot scroll further toward its top.
                // Example: translation 0, dy 30 and factor 0.5 give offset 15 and start a
                // pull-down.
                if (canPullDown && overscrollState == OVERSCROLL_NONE && curMoveOffset > 0 && !canScrollVertically(-1)) {
                    // 刚开始下拉
                    overscrollState = OVERSCROLL_PULL_DOWN;
                } else if (canPullUp && overscrollState == OVERSCROLL_NONE && curMoveOffset < 0 && !canScrollVertically(1)) {
                    // 刚开始上滑
                    overscrollState = OVERSCROLL_PULL_UP;
                }
                // While pulling, each move sets the translation to the accumulated offset; an
                // offset that crosses zero ends the pull and the move goes on to ListView.
                if (overscrollState == OVERSCROLL_PULL_DOWN) {
                    if (curMoveOffset > 0) {
                        // 持续下拉中…
                        setTranslationY(curMoveOffset);
                        if (multiPurposeListener != null) {
                            // The distance is reported as a positive pixel count.
                            multiPurposeListener.onPullingDown(Math.abs(curMoveOffset));
                        }
                        getSelector().setState(new int[]{0});
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return true;
                    } else {
                        overscrollState = OVERSCROLL_NONE;
                    }
                } else if (overscrollState == OVERSCROLL_PULL_UP) {
                    if (curMoveOffset < 0) {
                        // 持续上拉中…
                        setTranslationY(curMoveOffset);
                        if (multiPurposeListener != null) {
                            multiPurposeListener.onPullingUp(Math.abs(curMoveOffset));
                        }
                        getSelector().setState(new int[]{0});
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return true;
                    } else {
                        overscrollState = OVERSCROLL_NONE;
                    }
                }
                // -------- 只是垂直操作 end --------
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Reset so the next gesture's first event seeds a fresh reference.
                lastMoveY = -1;//重置
                // A horizontal gesture ends in the menu layout, which decides whether the menu
                // stays open.
                if (swipeEnabled && swipeMode == SWIPE_MODE_HORIZONTAL) {//发生在展开menu情况下，swipe menu
                    if (openMenuLayout != null) {
                        openMenuLayout.handleSwipeEvent(ev);
                        if (!openMenuLayout.isMenuOpen()) {
                            // Forgetting the row means the next press on it is treated as a new
                            // swipe.
                            touchedPosition = -1;
                            openMenuLayout = null;
                        } else {
                            // Tells the open menu which adapter row it belongs to, for its click
                            // callback.
                            openMenuLayout.getmMenuView().setPosition(touchedPosition);
                        }
                    }
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);//消耗了滑动事件
                    return true;
                } else {
                    translationAtStart = getTranslationY();// 复位起始位置
                    // Only a list that is still translated on release springs back; a zero
                    // translation releases normally.
                    if ((canPullDown || canPullUp) && translationAtStart != 0) {
                        // 回退弹簧动画
                        final float translationY = getTranslationY();
                        // While a spring-back runs resetAllowed is false, so a release during it
                        // falls through to ListView and does not restart the animation.
                        if (translationY != 0 && resetAllowed) {
                            // Animates from the current offset to 0 over duration milliseconds
                            // with the decelerating interpolator.
                            ObjectAnimator springBackAnimator = ObjectAnimator.ofFloat(this, TRANSLATION_Y, translationY, 0);
                            springBackAnimator.setDuration(duration);
                            springBackAnimator.setInterpolator(interpolator);
                            if (animatorEndListener == null) {
                                animatorEndListener = new Animator.AnimatorListener() {
                                    // Records on start which side the spring-back came from,
                                    // because at the end the translation is already 0.
                                    private int direction;

                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        if (multiPurposeListener != null) {
                                            float y = getTranslationY();
                                            if (y > 0) {
                                                direction = 1;
                                                multiPurposeListener.onSpringBackDownStart(((int) Math.abs(y)));
                                            } else if (y < 0) {
                                                direction = 2;
                                                multiPurposeListener.onSpringBackUpStart(((int) Math.abs(y)));
                                            }
                                        }
                                        // Blocks new spring-backs until onAnimationEnd sets it
                                        // back.
                                        resetAllowed = false;
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        resetAllowed = true;
                                        translationAtStart = 0;//纠错
                                        if (multiPurposeListener != null) {
                                            if (direction == 1) {
                                                multiPurposeListener.onSpringBackDownEnd();
                                            } else if (direction == 2) {
                                                multiPurposeListener.onSpringBackUpEnd();
                                            }
                                        }

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                };
                            }
                            // The same listener instances are attached to each new animator.
                            springBackAnimator.addListener(animatorEndListener);
                            if (animatorUpdateListener == null) {
                                animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        if (multiPurposeListener != null) {
                                            // Values run from the start offset toward 0 and are
                                            // reported as positive distances for their side.
                                            float y = (float) animation.getAnimatedValue();
                                            if (y > 0) {
                                                multiPurposeListener.onSpringBackDownUpdate(((int) Math.abs(y)));
                                            } else if (y < 0) {
                                                multiPurposeListener.onSpringBackUpUpdate(((int) Math.abs(y)));
                                            }
                                        }
                                    }
                                };
                            }
                            springBackAnimator.addUpdateListener(animatorUpdateListener);
                            springBackAnimator.start();
                            // The release is passed on as CANCEL, so ListView ends its gesture
                            // without acting on the up event.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);//消耗了滑动事件
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastMoveY = ev.getY(0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastMoveY = ev.getY(1);
                break;
        }
        return super.onTouchEvent(ev);//没有消耗滑动事件
    }


    /**
     * Read each time a pull-down could start.
     */
    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    /**
     * When off, presses no longer reach row menus and no gesture is classified as horizontal.
     */
    public void setCanSwiped(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Values above 1 move the list farther than the finger; 0 keeps the offset at 0, so no pull
     * starts from rest.
     */
    public void setMOVE_FACTOR(float MOVE_FACTOR) {
        this.moveFactor = MOVE_FACTOR;
    }

    public void setOnMultiPurposeListener(MultiPurposeListener multiPurposeListener) {
        this.multiPurposeListener = multiPurposeListener;
    }

    /**
     * Applies to spring-backs started after the call.
     */
    public void setmDuration(long mDuration) {
        this.duration = mDuration;
    }

}
