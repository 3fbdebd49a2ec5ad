/*
 * Keeps one shared instance of each interpolator, so animations reuse it instead of allocating
 * their own. AnimationUtils takes the bounce, overshoot, accelerate and decelerate ones from here.
 */
package com.tordevia.braingames.android.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public class InterpolatorsPool {
	public static final Interpolator AccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	public static final Interpolator AccelerateInterpolator = new AccelerateInterpolator();
	public static final Interpolator DecelerateInterpolator = new DecelerateInterpolator();
	/**
	 * AnimationUtils uses this one for the springy settle when a pressed button is released.
	 */
	public static final Interpolator BounceInterpolator = new BounceInterpolator();
	public static final Interpolator OvershootInterpolator = new OvershootInterpolator();
	public static final Interpolator AnticipateInterpolator = new AnticipateInterpolator();
	public static final Interpolator AnticipateOvershootInterpolator = new AnticipateOvershootInterpolator();
}
