/*
 * Checks drag selection in CheckBoxListView on four rows, each with a 100-by-80-px box holding a
 * CheckBox. Dragging down the checkbox column toggles every row the finger crosses. After
 * ACTION_CANCEL, a new drag that starts below the rows toggles nothing. The row, checks and touch
 * helpers are static so that CheckBoxRecyclerViewTest can reuse them.
 */
package valrazo;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckBoxListViewTest {

    /** A row as the lists expect it: a ViewGroup tagged "checkbox_layout" holding the CheckBox first. */
    static View row(Activity activity) {
        // The box is 100 px wide and 80 px tall, so the checkbox column is x 0 to 100 and row i
        // spans y 80i to 80i+80.
        LinearLayout row = new LinearLayout(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setTag("checkbox_layout");
        box.addView(new CheckBox(activity));
        row.addView(box, new LinearLayout.LayoutParams(100, 80));
        return row;
    }

    /**
     * Reads only the rows currently shown as children; it throws if a row lacks the tagged box or
     * if the box's first child is not a CheckBox.
     */
    static boolean[] checks(ViewGroup list) {
        boolean[] checked = new boolean[list.getChildCount()];
        for (int i = 0; i < checked.length; i++) {
            ViewGroup box = list.getChildAt(i).findViewWithTag("checkbox_layout");
            checked[i] = ((CheckBox) box.getChildAt(0)).isChecked();
        }
        return checked;
    }

    /**
     * Same down and event time, then the main looper is drained so any work the list posted runs
     * before the next event.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CheckBoxListView showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckBoxListView list = new CheckBoxListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[]{"a", "b", "c", "d"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is.
                return convertView != null ? convertView : row(activity);
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void dragDownTheCheckBoxColumnTogglesEachRowCrossed() {
        CheckBoxListView list = showList();
        // y 40, 120 and 200 fall in rows 0, 1 and 2; row 3 (240 to 320) is never reached, so it
        // stays unchecked.
        touch(list, MotionEvent.ACTION_DOWN, 50, 40);
        touch(list, MotionEvent.ACTION_MOVE, 50, 120);
        touch(list, MotionEvent.ACTION_MOVE, 50, 200);
        touch(list, MotionEvent.ACTION_UP, 50, 200);
        assertArrayEquals(new boolean[]{true, true, true, false}, checks(list));
    }

    @Test
    public void aDragBelowTheRowsAfterACancelledSelectionTogglesNothing() {
        CheckBoxListView list = showList();
        touch(list, MotionEvent.ACTION_DOWN, 50, 40);
        touch(list, MotionEvent.ACTION_MOVE, 50, 120);
        // The cancel ends the selection with rows 0 and 1 still checked.
        touch(list, MotionEvent.ACTION_CANCEL, 50, 120);
        // y 350 is below the last row, which ends at 320; moving back up to y 120 must not toggle
        // row 1 off again.
        touch(list, MotionEvent.ACTION_DOWN, 50, 350);
        touch(list, MotionEvent.ACTION_MOVE, 50, 120);
        assertArrayEquals(new boolean[]{true, true, false, false}, checks(list));
    }
}
