/*
 * Runs the drag-to-toggle check on CheckBoxRecyclerView, using the row, checks and touch helpers
 * from CheckBoxListViewTest. It also checks over-pull at the top on a list of plain views: a
 * 100-px pull down moves the list by 50 px and reports onPullingDown(50). On release the list
 * springs back to 0, reporting onSpringBackDownStart(50) and then onSpringBackDownEnd. Every
 * upward callback appends "up,", so any of them firing would break the expected string.
 */
package valrazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static valrazo.CheckBoxListViewTest.checks;
import static valrazo.CheckBoxListViewTest.row;
import static valrazo.CheckBoxListViewTest.touch;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import listener.MultiPurposeListener;

@RunWith(RobolectricTestRunner.class)
public class CheckBoxRecyclerViewTest {

    /**
     * Four 80-px rows, either checkbox rows or empty Views; onBindViewHolder does nothing because
     * the rows show no data.
     */
    private CheckBoxRecyclerView showList(boolean withCheckBoxes) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckBoxRecyclerView list = new CheckBoxRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = withCheckBoxes ? row(activity) : new View(activity);
                // Fixed 80-px height, so the touch y values map to the same rows as in the
                // ListView test.
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 80));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void dragDownTheCheckBoxColumnTogglesEachRowCrossed() {
        CheckBoxRecyclerView list = showList(true);
        touch(list, MotionEvent.ACTION_DOWN, 50, 40);
        touch(list, MotionEvent.ACTION_MOVE, 50, 120);
        touch(list, MotionEvent.ACTION_MOVE, 50, 200);
        touch(list, MotionEvent.ACTION_UP, 50, 200);
        // y 40, 120 and 200 hit rows 0 to 2, leaving row 3 unchecked, as in the ListView test.
        assertArrayEquals(new boolean[]{true, true, true, false}, checks(list));
    }

    @Test
    public void overPullAtTheTopIsReportedAndSpringsBack() {
        CheckBoxRecyclerView list = showList(false);
        StringBuilder calls = new StringBuilder();
        list.setOnMultiPurposeListener(new MultiPurposeListener() {
            public void onPullingDown(int d) { calls.append("pull ").append(d).append(','); }
            public void onPullingUp(int d) { calls.append("up,"); }
            public void onSpringBackDownStart(int d) { calls.append("back ").append(d).append(','); }
            public void onSpringBackUpStart(int d) { calls.append("up,"); }
            // Records nothing, so the number of animation frames cannot change the expected
            // string.
            public void onSpringBackDownUpdate(int d) { }
            public void onSpringBackUpUpdate(int d) { calls.append("up,"); }
            public void onSpringBackDownEnd() { calls.append("end"); }
            public void onSpringBackUpEnd() { calls.append("up,"); }
        });
        touch(list, MotionEvent.ACTION_DOWN, 200, 40);
        touch(list, MotionEvent.ACTION_MOVE, 200, 140);
        // The finger moved 100 px (40 to 140) and the list moved 50, half that distance.
        assertEquals(50f, list.getTranslationY(), 0f);
        touch(list, MotionEvent.ACTION_UP, 200, 140);
        // Advances the clock by 500 ms, which in this test is enough for the spring-back to finish
        // and send its end callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, list.getTranslationY(), 0f);
        assertEquals("pull 50,back 50,end", calls.toString());
    }
}
