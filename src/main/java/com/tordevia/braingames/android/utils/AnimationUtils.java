/*
 * Static helpers for touch feedback and flip transitions on views. setupOnClickAnimation installs
 * a touch listener that shrinks the view on press and springs it back on release, using the
 * animators from createDownAnimation and createUpAnimation. flipTo turns a container edge-on,
 * swaps its content through FlipView at that midpoint, then turns it back.
 */
package com.tordevia.braingames.android.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

public class AnimationUtils {

	/**
	 * Lets flipTo read and replace a container's content; states are compared with equals, so a
	 * flip to an equal state is skipped.
	 */
	public static interface FlipView {
		void setViewState(View view, Object state);

		Object getCurrentState(View view);
	}

	public static void setupOnClickAnimation(View button) {
		setupOnClickAnimation(button, 0.8f);
	}

	/**
	 * downTo is the scale held while pressed; for example, 0.8 shrinks a 100 px wide button to 80
	 * px.
	 */
	public static void setupOnClickAnimation(View button, float downTo) {
		setupOnClickAnimation(button, createDownAnimation(button, downTo), createUpAnimation(button));
	}

	/**
	 * Replaces any touch listener already on the view, and reuses the same two animators on every
	 * touch.
	 */
	public static void setupOnClickAnimation(View button, final Animator downAnimation, final Animator upAnimator) {

		button.setOnTouchListener(new View.OnTouchListener() {

			// Holds the animator now running so it can be cancelled first, which keeps the down
			// and up scale animations from running at once.
			private Animator mCurrentAnimation = null;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (mCurrentAnimation != null) {
						mCurrentAnimation.cancel();
						mCurrentAnimation = null;
					}

					v.setPressed(true);

					mCurrentAnimation = downAnimation;
					mCurrentAnimation.start();
					break;
				case MotionEvent.ACTION_UP:
					float upX = event.getX();
					float upY = event.getY();
					// The click fires only if the finger lifts inside the view's own bounds, in
					// view-local coordinates.
					if (upX >= 0 && upX <= v.getWidth() && upY >= 0 && upY <= v.getHeight())
						v.performClick();
					// fall through to release the button
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					if (mCurrentAnimation != null) {
						mCurrentAnimation.cancel();
						mCurrentAnimation = null;
					}

					mCurrentAnimation = upAnimator;
					mCurrentAnimation.start();

					v.setPressed(false);
					break;
				}

				// Consuming every event keeps the view's default touch handling from running, so
				// clicks come only from performClick above.
				return true;
			}
		});
	}

	public static Animator createUpAnimation(View view) {
		ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f);
		ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f);

		AnimatorSet up = new AnimatorSet();
		up.playTogether(scaleUpX, scaleUpY);
		up.setInterpolator(InterpolatorsPool.BounceInterpolator);
		up.setDuration(500);

		return up;
	}

	public static Animator createDownAnimation(View view, float scaleDown) {
		ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", scaleDown);
		ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", scaleDown);

		AnimatorSet down = new AnimatorSet();
		down.playTogether(scaleDownX, scaleDownY);
		down.setInterpolator(InterpolatorsPool.OvershootInterpolator);
		down.setDuration(100);

		return down;
	}

	public static void cancelAnimation(View view) {
		if (view != null) {
			Animation anim = view.getAnimation();
			if (anim != null)
				anim.cancel();
		}
	}

	public static void flipTo(final FlipView view, final View container, final Object newState) {

		// A null current state throws here, so getCurrentState must always return a value.
		if (view.getCurrentState(container).equals(newState))
			return;

		ObjectAnimator rotationDown = ObjectAnimator.ofFloat(container, "rotationX", -90f);
		ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(container, "scaleX", 0.8f);
		ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(container, "scaleY", 1.0f);

		AnimatorSet down = new AnimatorSet();
		down.playTogether(rotationDown, scaleDownX, scaleDownY);
		down.setInterpolator(InterpolatorsPool.AccelerateInterpolator);
		down.setStartDelay(150);
		down.setDuration(200);
		down.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The content is swapped while the container is edge-on at -90 degrees, and the
				// second set starts at 90 so the new face turns toward the viewer.
				view.setViewState(container, newState);

				ObjectAnimator rotationUp = ObjectAnimator.ofFloat(container, "rotationX", 90f, 0f);
				ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(container, "scaleX", 1.0f);
				ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(container, "scaleY", 1.0f);

				AnimatorSet up = new AnimatorSet();
				up.playTogether(rotationUp, scaleUpX, scaleUpY);
				up.setInterpolator(InterpolatorsPool.DecelerateInterpolator);
				up.setDuration(200);

				up.start();
			}
		});

		down.start();
	}
}
