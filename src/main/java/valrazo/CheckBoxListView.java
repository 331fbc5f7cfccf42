/*
 * Extends a ListView so a user can toggle row checkboxes by pressing inside a row's checkbox
 * column and dragging across rows. dispatchTouchEvent keeps state across one gesture. On DOWN it
 * records the pressed row and the horizontal band of that row's "checkbox_layout" container. On
 * MOVE it toggles each newly entered row inside that band, re-toggles the previous row when the
 * drag reverses, and nudges the list when the finger nears an edge. A row's CheckBox is taken as
 * the first child of its tagged container.
 */
package valrazo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

public class CheckBoxListView extends ListView {

    private final static String TAG = "CheckBoxListView";
    /**
     * Y of the previous touch event; it is compared against the current Y to get the drag
     * direction and to decide edge scrolling.
     */
    private int lastTouchY;
    private int itemHeight;
    /**
     * Adapter positions from pointToPosition, where -1 means no row lay under the finger.
     */
    private int prePosition = -1;
    private int currentPosition = -1;
    /**
     * Captured from the pressed row only; later MOVE events reuse this band for every row, so all
     * rows are expected to share the same checkbox column.
     */
    private float checkBoxLeft = -1F;//CheckBox的左边界
    private int checkBoxWidth = -1;//CheckBox的宽度
    private int firstVisiblePosition = -1; //当前ListView可视的第一个item的position
    private int downPosition = -1;
    private boolean selecting = false; //select：选择、挑选
    private boolean pendingToggle = true; //等待Toggle ,只ACTION_DOWN 时，设置为true。在改变CheckBox选中状态后，设置为false.
    private int scrollSpeed = 1;
    /**
     * Direction of the drag as of the last toggle. A later move in the opposite direction triggers
     * an undo of the previous row.
     */
    private boolean movingUp = false;
    /**
     * Set on a DOWN inside the checkbox band, so the first row change only fixes the direction and
     * does not undo anything.
     */
    private boolean firstMove = false;
    /**
     * Counts edge-scroll moves so the list scrolls only on every third one; it is reset only on UP
     * or CANCEL while selecting.
     */
    private int moveCount = 0;

    public CheckBoxListView(Context context) {
        super(context);
    }

    public CheckBoxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Turns the adapter position into a child index by subtracting firstVisiblePosition, because
     * getChildAt indexes only visible children. For example, first visible 10 and pressed 13 give
     * child 3. The >= check also excludes -1.
     */
    private void toggleDownItem() {
        //downPosition:按下的Position
        if (pendingToggle && downPosition >= firstVisiblePosition) {
            View item = this.getChildAt(downPosition - firstVisiblePosition);
            if (item != null) {
                ViewGroup boxLayout = item.findViewWithTag("checkbox_layout");
                if (boxLayout != null) {
                    CheckBox mCheckBox = (CheckBox) boxLayout.getChildAt(0);
                    if (mCheckBox != null) {
                        if (mCheckBox.isChecked()) {
                            mCheckBox.setChecked(false);
                        } else {
                            mCheckBox.setChecked(true);
                        }
                    }
                }
            }
            // Cleared even when no checkbox was found, so the pressed row is toggled at most once
            // per gesture.
            pendingToggle = false;
        }
    }

    /**
     * Takes a child index, not an adapter position; callers subtract firstVisiblePosition first.
     * Indexes outside the attached children are ignored.
     */
    public void toggleItem(int pos) {
        if (pos < 0 || pos >= this.getChildCount()) {
            return;
        }
        View item = this.getChildAt(pos);
        if (item != null) {
            ViewGroup boxLayout = item.findViewWithTag("checkbox_layout");
            if (boxLayout != null) {
                // The cast throws ClassCastException if the tagged container's first child is not
                // a CheckBox.
                CheckBox mCheckBox = (CheckBox) boxLayout.getChildAt(0);
                if (mCheckBox != null) {
                    if (mCheckBox.isChecked()) {
                        mCheckBox.setChecked(false);
                    } else {
                        mCheckBox.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Refreshed on every event because setSelection and scrolling shift it, and all child
        // indexes are computed against it.
        firstVisiblePosition = getFirstVisiblePosition();
        int lastVisiblePosition = getLastVisiblePosition();//当前ListView可视的最后一个item的position
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                lastTouchY = (int) event.getY();
                pendingToggle = true;
                downPosition = this.pointToPosition((int) x, lastTouchY);
                currentPosition = downPosition;
                prePosition = downPosition;
                if (downPosition >= firstVisiblePosition && downPosition <= lastVisiblePosition) {
                    //getChildAt():Returns the view at the specified position in the group. (item的索引)
                    View downItem = getChildAt(downPosition - firstVisiblePosition);
                    if (downItem != null) {
                        itemHeight = downItem.getHeight();
                        View mLayout = downItem.findViewWithTag("checkbox_layout");
                        // If the container is missing or hidden, selecting stays false and the
                        // whole gesture falls through to normal ListView handling.
                        if (mLayout != null && mLayout.getVisibility() == View.VISIBLE) {
                            checkBoxWidth = mLayout.getWidth();
                            checkBoxLeft = mLayout.getX();
                            // The band is inclusive at both edges. Returning true consumes the
                            // DOWN, so ListView never starts its own click or drag handling for
                            // this gesture.
                            if (x >= checkBoxLeft && x <= (checkBoxLeft + checkBoxWidth)) {
                                selecting = true;
                                toggleDownItem();
                                firstMove = true;
                                return true;
                            } else {
                                selecting = false;
                            }
                        } else {
                            selecting = false;
                            Throwable exception = new Throwable("Cannot get CheckBoxContainer!");
                            Log.e(TAG, "dispatchTouchEvent--> ", exception);
                        }
                    } else {
                        Throwable exception = new Throwable("Cannot get item view!");
                        Log.e(TAG, "dispatchTouchEvent--> ", exception);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                currentPosition = this.pointToPosition((int) event.getX(), (int) event.getY());
                {
                    int tempTouchX = (int) event.getX();
                    int tempTouchY = (int) event.getY();
                    // Drag selection runs only when the gesture began in the checkbox band and the
                    // finger is over a row; otherwise MOVE goes to the ListView.
                    if (selecting && -1 != firstVisiblePosition && -1 != currentPosition && -1 != lastVisiblePosition) {
                        // Toggles only when the finger enters a different row inside the band, so
                        // small moves within one row do not flip it again.
                        if (currentPosition != prePosition && tempTouchX >= checkBoxLeft && tempTouchX <= checkBoxLeft + checkBoxWidth) {
                            Log.d(TAG, "********************************dispatchTouchEvent********************************");
                            Log.d(TAG, "dispatchTouchEvent: MOVE mPrePosition : " + prePosition);
                            Log.d(TAG, "dispatchTouchEvent--> MOVE mCurrentPosition: " + currentPosition);
                            Log.d(TAG, "dispatchTouchEvent--> MOVE mFirstVisiblePosition: " + firstVisiblePosition);
                            Log.d(TAG, "dispatchTouchEvent: mUpOrDown: " + movingUp);
                            Log.d(TAG, "********************************dispatchTouchEvent********************************");
                            if (firstMove) {
                                firstMove = false;
                                // The first row change after DOWN fixes the direction from the Y
                                // delta; equal Y counts as downward.
                                if (tempTouchY >= lastTouchY) {
                                    movingUp = false;
                                } else {
                                    movingUp = true;
                                }
                            } else {
                                // A reversal flips the previous row back before the current row is
                                // flipped. Example: DOWN on row 5 toggles it, then moving to 4 and
                                // 3 toggles each. Moving back to 4 toggles 3 and then 4 again,
                                // reverting both.
                                if (currentPosition > prePosition && movingUp) {
                                    Log.d(TAG, "dispatchTouchEvent: MOVE: 从上到下开始返回，改变前一个的状态");
                                    toggleItem(prePosition - firstVisiblePosition);
                                    movingUp = false;
                                } else if (currentPosition < prePosition && !movingUp) {
                                    Log.d(TAG, "dispatchTouchEvent: MOVE: 从下到上开始返回，改变前一个的状态");
                                    toggleItem(prePosition - firstVisiblePosition);
                                    movingUp = true;
                                }
                            }
                            toggleItem(currentPosition - firstVisiblePosition);
                        }
                        // Near the bottom edge (the last two visible rows) while moving down,
                        // setSelection(firstVisible + 1) shifts the list one row. With moveCount
                        // 0, 3, 6… this happens on the first, fourth and seventh qualifying moves.
                        if (currentPosition >= lastVisiblePosition - 1 && tempTouchY > lastTouchY) {
                            if (moveCount % 3 == 0) {
                                setSelection(firstVisiblePosition + 1);
                            }
                            moveCount++;
                        } else if (currentPosition <= firstVisiblePosition && tempTouchY < lastTouchY) {
                            if (moveCount % 3 == 0) {
                                setSelection(firstVisiblePosition - 1);
                            }
                            moveCount++;
                        }
                        // Stored after the toggles so the next MOVE compares against this event.
                        lastTouchY = tempTouchY;
                        prePosition = currentPosition;
                        // Consumed so the ListView does not scroll or highlight rows during a drag
                        // selection.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends the drag selection without passing UP or CANCEL to the ListView, so no item
                // click fires for this gesture.
                if (selecting) {
                    moveCount = 0;
                    selecting = false;
                    return false;
                }
        }
        // Every gesture that did not start in the checkbox band reaches normal ListView touch
        // handling here.
        return super.dispatchTouchEvent(event);
    }

    //Stores the scroll speed; values below 1 are ignored.
    public void setScrollSpeed(int p) {
        if (p < 1) {
            return;
        }
        scrollSpeed = p;
    }

}
