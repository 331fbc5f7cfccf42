/*
 * Text view that shakes repeatedly once startShake is called. Each shake is posted to the view's
 * message queue, and when an animation ends another run is posted one second later while the view
 * is attached. Attaching resumes a requested shake and detaching removes pending runs.
 * shakeRequested is never reset, so once started, the shake resumes on every reattach.
 */
package com.simple.filemanager.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.simple.filemanager.R;

public class ShakeTextView extends AppCompatTextView implements Animation.AnimationListener {
	private Animation shakeAnimation;
	private boolean shakeRequested = false;
	private boolean attached = false;
	/**
	 * A single shared runnable lets removeCallbacks cancel exactly the pending run.
	 */
	private Runnable shakeRunnable = new Runnable() {
		@Override
		public void run() {
			startAnimation(shakeAnimation);
		}
	};

	public ShakeTextView (Context context) {
		super(context);
	}

	public ShakeTextView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShakeTextView (Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		if (shakeRequested) {
			startShake();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		if (shakeRequested) {
			// Dropping pending runs ensures no start or delayed repeat fires while detached.
			removeCallbacks(shakeRunnable);
		}
	}

	public void startShake() {
		shakeRequested = true;
		// The animation is loaded once and reused; this view as its listener drives the repeat
		// loop.
		if (shakeAnimation == null) {
			shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.skim_result_shake);
			shakeAnimation.setAnimationListener(this);
		}

		// Removing first keeps at most one pending run, so repeated calls don't stack shakes.
		removeCallbacks(shakeRunnable);
		post(shakeRunnable);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// repeat the shake after a pause while still attached
		if (attached) {
			postDelayed(shakeRunnable, 1000L);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
