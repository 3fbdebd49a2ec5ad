/*
 * Base for one screen or overlay view with its own lifecycle callbacks, which adds itself to and
 * removes itself from the shared root FrameLayout. show creates the view on first use, runs
 * onCreate, onStart, refreshScreen and onResume, inserts the view at a position chosen by its
 * screen index, plays an optional show animation and reports a screen view. hide plays a required
 * hide animation and removes the view and calls onDestroy only when that animation ends
 * uncancelled. bringToBack and bringToFront pause or resume a screen that stays attached, hiding
 * or revealing it around optional animations.
 */
package com.tordevia.braingames;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tordevia.braingames.android.utils.SimpleAnimatorListener;

public abstract class GameScreenController {

    /**
     * Negative indices are markers stored in the view tag: TOP places the view just below the
     * cling views at the top of the stack, and CLING places it above everything. NORMAL and other
     * non-negative values are used directly as child positions.
     */
    protected static final int SCREEN_INDEX_TOP = -1;
    protected static final int SCREEN_INDEX_CLING = -2;
    protected static final int SCREEN_INDEX_NORMAL = 1;

    protected View mViewContainer;

    private Animator mShowAnimation;
    private Animator mHideAnimation;
    private Animator mBringToAnimation;
    private GameScreenController mSourceScreen;

    /**
     * Unlike hide, this detaches nothing from the root and leaves mBringToAnimation and
     * mSourceScreen unchanged.
     */
    protected void clean() {
        onDestroy();
        mHideAnimation = null;
        mShowAnimation = null;
        mViewContainer = null;
    }

    public final synchronized void show(final FrameLayout aRootView) {
        if (aRootView != null) {
            // Create screen
            if (mViewContainer == null) {
                // The view is built once and reused on later shows, since hide's end listener
                // leaves the field set.
                mViewContainer = createScreen(aRootView);
            }

            // Stop any hide animation
            if (mHideAnimation != null) {
                // hide's end listener removes the view only when its isCanceled() check is false,
                // so cancelling here stops a pending removal.
                mHideAnimation.cancel();
                mHideAnimation = null;
            }

            // Refresh screen before showing
            onCreate(null);
            onStart();
            refreshScreen();

            // Start active
            onResume();

            // Only a detached view is inserted; a screen already in the root keeps its position.
            if (mViewContainer.getParent() == null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

                final int screenIndex = getScreenIndex();
                mViewContainer.setTag(screenIndex);

                switch (screenIndex) {
                    case SCREEN_INDEX_CLING:
                        // Add the view on top of all other views.
                        aRootView.addView(mViewContainer, layoutParams);
                        break;

                    case SCREEN_INDEX_TOP:
                        // Walk down from the top past the clings, until reaching an untagged view or another screen.
                        int pos = aRootView.getChildCount();
                        boolean stop = false;
                        while (pos >= 1 && !stop) {
                            View child = aRootView.getChildAt(pos - 1);
                            Object tag =  child.getTag();

                            boolean isCling;
                            if (tag == null || ((tag instanceof Integer) && ((Integer) tag) > SCREEN_INDEX_CLING)) {
                                isCling = false;
                            } else {
                                isCling = true;
                            }

                            if (isCling) {
                                pos--;
                            } else {
                                stop = true;
                            }
                        }

                        // Add the screen right above the view found.
                        aRootView.addView(mViewContainer, pos, layoutParams);
                        break;

                    default:
                        // The index is used as a child position, so it must lie between 0 and the
                        // current child count.
                        aRootView.addView(mViewContainer, screenIndex, layoutParams);
                        break;
                }
            }

            // Play show animation
            if (mShowAnimation != null) {
                // A show animation that is still running is left to finish, and the analytics
                // report below is skipped for this call.
                if (mShowAnimation.isRunning()) {
                    return;
                }

                // Cancel any running animations
                mShowAnimation.cancel();
                mShowAnimation = null;
            }

            // Create a show animation if needed.
            mShowAnimation = createShowAnimation();
            if (mShowAnimation != null) {
                mShowAnimation.start();
            }

            final GameApplication gameApplication = GameContextProvider.GameApplication;
            // Each show that gets this far reports one screen view, including a re-show of an
            // already attached screen.
            gameApplication.GameAnalytics.sendScreenView(getScreenName());
        }
    }

    public void hide(final FrameLayout aRootView) {
        // Does nothing for a screen that was never shown or was already removed.
        if (mViewContainer != null && mViewContainer.getParent() != null) {
            if (mShowAnimation != null) {
                mShowAnimation.cancel();
                mShowAnimation = null;
            }

            // Still animation in place, do nothing
            if (mHideAnimation != null) {
                // Returning while a hide is running keeps repeated hides from stacking extra end
                // listeners.
                if (mHideAnimation.isRunning()) {
                    return;
                } else {
                    // Remove invalid animation
                    mHideAnimation.cancel();
                    mHideAnimation = null;
                }
            }

            // Create hide animation
            mHideAnimation = createHideAnimation();

            // Hide after animation
            mHideAnimation.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // A cancelled hide, as when show interrupts it, leaves the view attached and
                    // skips onDestroy.
                    if (!isCanceled()) {
                        aRootView.removeView(mViewContainer);

                        // Cleanup
                        onDestroy();
                        mHideAnimation = null;
                    }
                }
            });

            // Start hide animation
            mHideAnimation.start();
        }
    }

    public final void bringToBack(final FrameLayout aRootView) {
        if (mViewContainer != null && mViewContainer.getParent() != null) {
            // The old transition loses its listeners before it is cancelled, so the end callback
            // that cancel triggers cannot hide, stop or resume the screen.
            if (mBringToAnimation != null) {
                mBringToAnimation.removeAllListeners();
                mBringToAnimation.cancel();
                mBringToAnimation = null;
            }

            mBringToAnimation = createBringToBackAnimation();
            if (mBringToAnimation != null) {
                mBringToAnimation.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mViewContainer != null)
                            mViewContainer.setVisibility(View.GONE);

                        mBringToAnimation = null;

                        onStop();
                    }
                });

                mBringToAnimation.start();

                // onPause runs at once while the animation plays; GONE visibility and onStop
                // follow at its end.
                onPause();
            } else {
                // Without an animation, the view keeps its visibility and only the callbacks run.
                onPause();
                onStop();
            }
        }
    }

    public final void bringToFront(final FrameLayout aRootView) {
        if (mViewContainer != null && mViewContainer.getParent() != null) {
            if (mBringToAnimation != null) {
                mBringToAnimation.removeAllListeners();
                // Here the old transition is ended rather than cancelled, so its final values are
                // applied. Its listeners are removed first so its end callback does not run.
                mBringToAnimation.end();
                mBringToAnimation = null;
            }

            mBringToAnimation = createBringToFrontAnimation();
            if (mBringToAnimation != null) {
                mBringToAnimation.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mViewContainer != null)
                            mViewContainer.setVisibility(View.VISIBLE);

                        mBringToAnimation = null;

                        onResume();
                    }
                });

                mBringToAnimation.start();

                // The view is made visible before the animation plays; onResume waits for the
                // animation to end.
                mViewContainer.setVisibility(View.VISIBLE);
                onStart();
            } else {
                onStart();
                onResume();
            }
        } else {
            // A screen that was never shown, or was already removed, is shown from scratch
            // instead.
            show(aRootView);
        }
    }

    protected View getViewContainer() {
        return mViewContainer;
    }

    protected abstract View createScreen(FrameLayout aRootView);

    /**
     * Returns SCREEN_INDEX_CLING, SCREEN_INDEX_TOP or a child position; the value is also stored
     * as the view tag that TOP placement reads.
     */
    protected abstract int getScreenIndex();

    protected abstract String getScreenName();

    protected GameActivity getActivity() {
        return GameContextProvider.GameActivity;
    }

    protected abstract void refreshScreen();

    /**
     * May return null for no animation, as may the bring-to-back and bring-to-front factories.
     */
    protected abstract Animator createShowAnimation();

    protected abstract Animator createHideAnimation();

    protected abstract Animator createBringToBackAnimation();

    protected abstract Animator createBringToFrontAnimation();

    public void onCreate(Bundle aSavedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Read by GameDirector's back handling; null marks a root screen, so the back press falls to
     * the activity.
     */
    public abstract GameScreenController getParentScreen();

    /**
     * Returns this so the call can be chained.
     */
    public GameScreenController setSourceScreen(GameScreenController sourceScreen) {
        mSourceScreen = sourceScreen;

        return this;
    }

    public GameScreenController getSourceScreen() {
        return mSourceScreen;
    }

    public boolean needGameTime() {
        return false;
    }

    public boolean dontShowBackButton() {
        return false;
    }
}
