/*
 * Coordinates the game's screens and one overlay window over a single root FrameLayout. It
 * registers with the application's LifeCycleManager at low priority, builds the game's view
 * controller in onCreate, and tracks the current screen and window. Back presses are throttled to
 * one per BACK_BUTTON_PRESS_DELAY milliseconds. An accepted press is then offered in turn to the
 * window or screen, to closing the window, and to moving to the current screen's parent. A false
 * result lets the activity apply its default.
 */
package com.tordevia.braingames;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.tordevia.braingames.android.lifecycle.LifeCycleSimpleController;

public abstract class GameDirector<GVC extends GameViewController> extends LifeCycleSimpleController {

    /**
     * Milliseconds that must pass since the last accepted back press; earlier presses return true
     * and are swallowed.
     */
    public static int BACK_BUTTON_PRESS_DELAY = 500;

    protected final GameApplication mGameApplication;
    protected final FrameLayout rootView;

    protected GameScreenController mCurrentWindow;
    protected GameScreenController mCurrentScreen;
    protected GVC mGameViewController;

    /**
     * While false, an accepted back press finishes the activity directly instead of navigating.
     */
    protected boolean mFirstLoadDone;
    private long mLastBackPressedTimestamp = 0;

    public GameDirector(FrameLayout aRootView) {
        mGameApplication = GameContextProvider.GameApplication;
        this.rootView = aRootView;

        // Register to be called last
        mGameApplication.LifeCycleManager.registerLowPriority(this);
    }

    @Override
    public void onCreate(GameActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        mGameViewController = createGameViewController();
        mGameViewController.attach(rootView);
    }

    public boolean onBackPressed() {
        boolean result = true;

        long timestamp = System.currentTimeMillis();
        // Example: with the default 500, presses at 1000 and 1300 ms are 300 apart, so the second
        // returns true and does nothing. The first press passes because the timestamp starts at 0.
        if (timestamp - mLastBackPressedTimestamp >= BACK_BUTTON_PRESS_DELAY) {
            mLastBackPressedTimestamp = timestamp;

            if (!mFirstLoadDone) {
                GameContextProvider.GameActivity.finish();
            } else {
                // Allow the top most screen intercept the back press
                result = currentScreenHandleOnBackPressed();
                if (!result) {
                    result = closeWindow();

                    // Default back press - navigate screens - else finish.
                    if (!result) {

                        if (mCurrentScreen != null) {

                            final GameScreenController parentScreen = mCurrentScreen.getParentScreen();
                            if (parentScreen != null) {
                                switchScreens(mCurrentScreen, parentScreen);

                                result = true;
                            } else {
                                // A screen with no parent is a root screen; false lets the
                                // activity run its default back handling.
                                result = false;
                            }
                        } else {
                            // With no current screen at all, the press is consumed.
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    private boolean currentScreenHandleOnBackPressed() {
        boolean result;

        // The window sits above the screen, so it gets the first chance at the press.
        if (mCurrentWindow != null) {
            result = mCurrentWindow.onBackPressed();
        } else if (mCurrentScreen != null) {
            result = mCurrentScreen.onBackPressed();
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Returns false when no window is open. Otherwise it hides the window, brings the current
     * screen back to the front (which runs its onStart and onResume) and clears the window.
     */
    public boolean closeWindow() {
        boolean result;
        if (mCurrentWindow != null) {
            mCurrentWindow.hide(rootView);

            // Don't break the chain order, make sure screen is on top.
            if (mCurrentScreen != null) {
                mCurrentScreen.bringToFront(rootView);
            }

            setCurrentWindow(null);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    protected abstract GVC createGameViewController();

    public void setCurrentWindow(GameScreenController aScreen) {
        this.mCurrentWindow = aScreen;
    }

    /**
     * aOld may be null, as for a first screen; aNew must not be null, since show is called on it.
     */
    public void switchScreens(GameScreenController aOld, GameScreenController aNew) {
        setCurrentScreen(aNew);
        if (aOld != null) {
            aOld.hide(rootView);
        }
        aNew.show(rootView);
    }

    public void setCurrentScreen(GameScreenController screenController) {
        this.mCurrentScreen = screenController;
    }
}
