/*
 * Classifies a fling as a left, right, up or down swipe for the four abstract callbacks: onFling
 * keeps the axis with more travel, ties going to the vertical one, and fires only if travel and
 * speed on it both reach 100.
 */
package com.garvonix.garvonix.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class OnSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on the down event lets a view that passes on the detector's result keep
        // receiving the gesture that ends in onFling.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dx) > Math.abs(dy)) {
            // dx 150, dy -40 and velocityX 500 call onSwipeRight; dx 80 returns false.
            if (Math.abs(dx) < SWIPE_THRESHOLD || Math.abs(velocityX) < SWIPE_VELOCITY_THRESHOLD) return false;
            if (dx > 0) onSwipeRight(); else onSwipeLeft();
        } else {
            if (Math.abs(dy) < SWIPE_THRESHOLD || Math.abs(velocityY) < SWIPE_VELOCITY_THRESHOLD) return false;
            if (dy > 0) onSwipeBottom(); else onSwipeTop();
        }
        return true;
    }

    public abstract void onSwipeRight();

    public abstract void onSwipeLeft();

    public abstract void onSwipeTop();

    public abstract void onSwipeBottom();
}
