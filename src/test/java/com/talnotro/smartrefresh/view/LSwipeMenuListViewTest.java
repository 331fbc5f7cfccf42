/*
 * Drives LSwipeMenuListView with synthetic touches on a two-row list in which each row hides a
 * one-item menu on its right. A leftward swipe on a row must open that row's menu, and a tap on
 * the open item must reach the menu listener. A swipe that starts below the rows must leave an
 * earlier-touched row closed.
 */
package com.talnotro.smartrefresh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LSwipeMenuListViewTest {

    /**
     * Collects "position:index" for every menu click, so one string can show both what was clicked
     * and how many times.
     */
    private final StringBuilder clicks = new StringBuilder();

    /**
     * Gives each event the same down and event time, then advances the main looper by 300 ms so
     * any open or close animation settles before the next event.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Each row is an LSwipeMenuLayout holding an 80-px-tall text and an LSwipeMenuView with one
     * 120-px-wide item whose id is 7.
     */
    private LSwipeMenuListView showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LSwipeMenuListView list = new LSwipeMenuListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[]{"a", "b"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is returned as it is, so the listener is set only once per row.
                if (convertView != null) {
                    return convertView;
                }
                LSwipeMenuLayout row = new LSwipeMenuLayout(activity);
                row.addView(new TextView(activity), new FrameLayout.LayoutParams(-1, 80));
                LSwipeMenuView menu = new LSwipeMenuView(activity);
                TextView delete = new TextView(activity);
                delete.setId(7);
                menu.addView(delete, new LinearLayout.LayoutParams(120, -1));
                menu.setOnMenuItemClickListener((pos, swipeMenu, index) -> clicks.append(pos).append(':').append(index));
                row.addView(menu);
                return row;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void swipeOpensTheRowMenuAndItsItemReachesTheListener() {
        LSwipeMenuListView list = showList();
        // With 80-px rows, the second row spans y 80 to 160, which is why every touch aimed at it
        // uses y 120.
        LSwipeMenuLayout row = (LSwipeMenuLayout) list.getChildAt(1);
        int width = list.getWidth();

        // The finger moves left from width-20 to width-160, 140 px in total, which is more than
        // the 120-px menu.
        touch(list, MotionEvent.ACTION_DOWN, width - 20, 120);
        touch(list, MotionEvent.ACTION_MOVE, width - 60, 120);
        touch(list, MotionEvent.ACTION_MOVE, width - 160, 120);
        touch(list, MotionEvent.ACTION_UP, width - 160, 120);
        assertTrue(row.isMenuOpen());

        // Once the menu is open it covers the rightmost 120 px, so a tap at width-60 lands on the
        // item; the expected "1:7" is row position 1 and 7, the id given to the item.
        touch(list, MotionEvent.ACTION_DOWN, width - 60, 120);
        touch(list, MotionEvent.ACTION_UP, width - 60, 120);
        assertEquals("1:7", clicks.toString());
    }

    @Test
    public void aSwipeBelowTheRowsOpensNoRowMenu() {
        LSwipeMenuListView list = showList();
        LSwipeMenuLayout row = (LSwipeMenuLayout) list.getChildAt(1);
        int width = list.getWidth();
        // A plain tap on the second row first, so the later swipe comes after that row was the
        // last one touched.
        touch(list, MotionEvent.ACTION_DOWN, width - 20, 120);
        touch(list, MotionEvent.ACTION_UP, width - 20, 120);

        // y 300 lies below both rows, which end at 160, so this swipe starts on no row.
        touch(list, MotionEvent.ACTION_DOWN, width - 20, 300);
        touch(list, MotionEvent.ACTION_MOVE, width - 60, 300);
        touch(list, MotionEvent.ACTION_MOVE, width - 160, 300);
        touch(list, MotionEvent.ACTION_UP, width - 160, 300);
        assertFalse(row.isMenuOpen());
    }
}
