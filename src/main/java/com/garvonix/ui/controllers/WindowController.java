/*
 * Base for pop-up windows that drop in from above the screen and leave downward. Its sealed
 * createScreen takes the subclass view from createWindow, adds padding so the content clears the
 * top and bottom bars, and parks it one screen height above. It can also make a tap outside the
 * content act as Back. Hiding ends by calling clean().
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.tordevia.braingames.android.utils.SimpleAnimatorListener;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.ui.consts.Constants;

public abstract class WindowController extends ScreenController {

    /**
     * Subclasses return false to keep outside taps from closing the window.
     */
    protected boolean shouldOutsideTouchCloseWindow() {
        return true;
    }

    @Override
    protected final View createScreen(final FrameLayout parentViewGroup) {
        Context context = parentViewGroup.getContext();
        Resources resources = context.getResources();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View window = createWindow(parentViewGroup, layoutInflater);
        if (shouldOutsideTouchCloseWindow()) setupCloseWindowOnRootView((ViewGroup) window);
        final int windowPadding = resources.getDimensionPixelSize(R.dimen.campaign_select_mode_bar_padding);

        int screenHeight = GameContextProvider.GameActivity.GamePlatformInfo.getScreenHeight();
        int topBarHeight = resources.getDimensionPixelSize(R.dimen.top_bar_height);
        int topPadding = topBarHeight + windowPadding * 2;
        int bottomPadding = resources.getDimensionPixelSize(R.dimen.bottom_bar_height) + windowPadding * 2;
        window.setPadding(0, topPadding, 0, bottomPadding);

        // Starts a full screen height above its place, so the show animation can drop it to 0.
        window.setTranslationY(-screenHeight);

        return window;
    }

    abstract protected View createWindow(final FrameLayout parentViewGroup, LayoutInflater layoutInflater);

    /**
     * A tap on the root goes through the layout controller's back handling. The root needs at
     * least one child, which is taken as the content.
     */
    public void setupCloseWindowOnRootView(ViewGroup windowRoot) {
        windowRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedObjects.getLayoutController().onBackPressed();
            }
        });
        // Swallow clicks on the content so only outside touches close the window
        View contentFirstChild = windowRoot.getChildAt(0);
        contentFirstChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected Animator createShowAnimation() {
        View viewContainer = getViewContainer();
        float windowHeight = GameContextProvider.GameActivity.GamePlatformInfo.getScreenHeight();
        // A window last hidden rests one screen height below. It is moved back above first so it
        // enters from the top again.
        if (viewContainer.getTranslationY() == windowHeight) viewContainer.setTranslationY(-windowHeight);

        // Starts 200 ms short of the screen switch duration and runs 300 ms short of it, ending
        // with an overshoot.
        int startDelay = Constants.Animation.SCREEN_SWITCH_DURATION - 200;
        int duration = Constants.Animation.SCREEN_SWITCH_DURATION - 300;
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(viewContainer, "translationY", 0);
        slideDown.setInterpolator(InterpolatorsPool.OvershootInterpolator);
        slideDown.setStartDelay(startDelay);
        slideDown.setDuration(duration);
        return slideDown;
    }

    @Override
    protected Animator createHideAnimation() {
        float windowHeight = GameContextProvider.GameActivity.GamePlatformInfo.getScreenHeight();
        int startDelay = 100;
        int duration = Constants.Animation.SCREEN_SWITCH_DURATION - 150;
        // Drops the window a full screen height down after a 100 ms delay with an anticipating
        // motion. clean() runs when the animation ends.
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(getViewContainer(), "translationY", windowHeight);
        slideUp.setInterpolator(InterpolatorsPool.AnticipateInterpolator);
        slideUp.setStartDelay(startDelay);
        slideUp.setDuration(duration);
        slideUp.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                WindowController.this.clean();
            }
        });
        return slideUp;
    }

    @Override
    protected int getScreenIndex() {
        return SCREEN_INDEX_NORMAL;
    }

    @Override
    public ScreenController getParentScreen() {
        // Windows report no parent screen.
        return null;
    }

}
