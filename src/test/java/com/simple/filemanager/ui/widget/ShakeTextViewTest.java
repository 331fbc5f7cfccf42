/*
 * Verifies that startShake posts its animation rather than setting it at once: no animation is
 * present right after the call, and after exactly one main-looper task the view carries a
 * TranslateAnimation lasting 500 ms.
 */
package com.simple.filemanager.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.animation.TranslateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShakeTextViewTest {

    @Test
    public void startShakePlaysTheShakeAnimation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShakeTextView view = new ShakeTextView(activity);
        activity.setContentView(view);
        // Lets attaching and layout finish first, so the only task left afterwards is the one
        // startShake posts.
        shadowOf(Looper.getMainLooper()).idle();
        view.startShake();
        assertNull(view.getAnimation());
        // Runs a single queued task, which shows that the animation arrives in that first posted
        // task.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(TranslateAnimation.class, view.getAnimation().getClass());
        assertEquals(500, view.getAnimation().getDuration());
    }
}
