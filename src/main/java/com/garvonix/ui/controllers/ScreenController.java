/*
 * Gives subclasses a fade transition on their container, animating alpha from its current value to
 * 1 when brought to front and to 0 when sent back. With switch duration D, the fade-in ends at 300
 * + D - 200 = D + 100 ms and the fade-out at 50 + D - 150 = D - 100 ms, so an outgoing screen is
 * fully hidden 200 ms before an incoming one is fully shown.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import com.tordevia.braingames.GameScreenController;
import com.garvonix.ui.consts.Constants;

public abstract class ScreenController extends GameScreenController {

    @Override
    protected Animator createBringToFrontAnimation() {
        int duration = Constants.Animation.SCREEN_SWITCH_DURATION - 200;
        int delay = 300;

        Animator bring = ObjectAnimator.ofFloat(mViewContainer, "alpha", 1f);
        bring.setStartDelay(delay);
        bring.setDuration(duration);
        return bring;
    }

    @Override
    protected Animator createBringToBackAnimation() {
        int duration = Constants.Animation.SCREEN_SWITCH_DURATION - 150;
        int delay = 50;

        ObjectAnimator push = ObjectAnimator.ofFloat(mViewContainer, "alpha", 0f);
        push.setStartDelay(delay);
        push.setDuration(duration);
        return push;
    }

}
