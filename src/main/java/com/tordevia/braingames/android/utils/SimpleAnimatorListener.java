/*
 * No-op animator listener that records whether a cancel happened; since onAnimationEnd also
 * follows a cancel, subclasses can check isCanceled there. The flag is never reset.
 */
package com.tordevia.braingames.android.utils;

import android.animation.Animator;

public class SimpleAnimatorListener implements Animator.AnimatorListener {
	private boolean mCanceled;

	public boolean isCanceled() {
		return mCanceled;
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		mCanceled = true;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
