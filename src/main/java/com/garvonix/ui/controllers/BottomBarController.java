/*
 * Builds a bottom bar of back, leaderboard, options, Facebook and Google buttons, attaches it to a
 * given FrameLayout, and slides or scales those buttons in and out. show(FrameLayout) inflates the
 * bar and wires its click handlers once, then on later calls only moves that same view to the new
 * parent. The services controllers are fetched in that call, and they drive both the Facebook and
 * Google click handlers and whether those buttons are visible. hide() and show() stagger
 * per-button slides, and mIsHidden blocks every per-button show while the bar is hidden. The back
 * button scales on its own through mCurrentBackButtonAnimation, and lock() dims the bar and makes
 * every button but back ignore clicks.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tordevia.braingames.GameActivity;
import com.tordevia.braingames.android.lifecycle.LifeCycleSimpleController;
import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.tordevia.braingames.android.utils.SimpleAnimatorListener;
import com.facebook.login.widget.LoginButton;
import com.garvonix.lifecycle.controllers.FacebookServicesController;
import com.garvonix.lifecycle.controllers.GoogleServicesController;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.ui.consts.Constants;

/**
 * Manage the bottom bar.
 * Optionally has a back button that on click will back one screen.
 *
 */
public class BottomBarController extends LifeCycleSimpleController {

    /**
     * Null until the first show(FrameLayout) inflates it. After that the same view is kept, and
     * later calls only reparent it.
     */
    private ViewGroup mBottomBarContainer = null;
    private ImageView mBackButton;
    private ImageView mLeaderboardButton;
    private ImageView mOptionsButton;
    private ImageView mFacebookButton;
    private ImageView mGoogleButton;
    /**
     * The running back-button scale animation, kept so that the next showBackButton or
     * hideBackButton can cancel it before starting the opposite scale.
     */
    private AnimatorSet mCurrentBackButtonAnimation;
    /**
     * Set by hide() and cleared by show(). While it is true, show(View, int) does nothing, so the
     * resume handlers cannot slide buttons back into a hidden bar.
     */
    private boolean mIsHidden = false;
    /**
     * Set by lock(). The leaderboard, options, Facebook and Google handlers check it, but the back
     * handler does not.
     */
    private boolean mLocked = false;
    /**
     * Assigned on each show(FrameLayout) call and null before it. Both resume handlers check for
     * null, so an early onResume does nothing.
     */
    private GoogleServicesController mGoogleServicesController;
    private FacebookServicesController mFacebookServicesController;

    /**
     * The bar is set up only when v is non-null and the layout controller returns both services
     * controllers; otherwise the call returns without attaching anything.
     */
    public void show(FrameLayout v) {
        if (v != null) {
            mGoogleServicesController = SharedObjects.getLayoutController().getGoogleServicesController();
            mFacebookServicesController = SharedObjects.getLayoutController().getFacebookServicesController();

            if (mGoogleServicesController != null && mFacebookServicesController != null) {
                Context context = v.getContext();

                // Runs only on the first successful call. inflate gets attachToRoot false because
                // the view is added further down with bottom-aligned params.
                if (mBottomBarContainer == null) {
                    mBottomBarContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bottom_bar, v, false);

                    mBackButton = (ImageView) mBottomBarContainer.findViewById(R.id.btn_back);
                    mBackButton.setPivotX(30);
                    mBackButton.setPivotY(100);
                    // Scale starts at 0, so the back button stays invisible until showBackButton()
                    // animates it to full size.
                    mBackButton.setScaleX(0);
                    mBackButton.setScaleY(0);
                    AnimationUtils.setupOnClickAnimation(mBackButton, 1.2f);
                    mBackButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutController layoutController = SharedObjects.getLayoutController();
                            // This handler skips the mLocked check, so back still works while the
                            // bar is locked.
                            if (!layoutController.onBackPressed()) {
                                // No one want to handle the onBack event, so hide back button
                                hideBackButton();
                            }
                        }
                    });


                    mLeaderboardButton = (ImageView) mBottomBarContainer.findViewById(R.id.btn_leaderboard);
                    mLeaderboardButton.setPivotX(80);
                    mLeaderboardButton.setPivotY(100);
                    AnimationUtils.setupOnClickAnimation(mLeaderboardButton, 1.2f);
                    mLeaderboardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mLocked) {
                                LayoutController layoutController = SharedObjects.getLayoutController();
                                layoutController.openWindow(layoutController.getLeaderboardScreen().setSourceScreen(null));
                            }
                        }
                    });

                    mOptionsButton = (ImageView) mBottomBarContainer.findViewById(R.id.btn_options);
                    mOptionsButton.setPivotX(80);
                    mOptionsButton.setPivotY(100);
                    AnimationUtils.setupOnClickAnimation(mOptionsButton, 1.2f);
                    mOptionsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mLocked) {
                                LayoutController layoutController = SharedObjects.getLayoutController();
                                GameMenuScreen gameOptions = layoutController.getGameMenuWindow();
                                layoutController.openWindow(gameOptions);
                            }
                        }
                    });

                    mFacebookButton = (ImageView) mBottomBarContainer.findViewById(R.id.btn_facebook);
                    mFacebookButton.setPivotX(70);
                    mFacebookButton.setPivotY(100);
                    AnimationUtils.setupOnClickAnimation(mFacebookButton, 1.2f);
                    mFacebookButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mLocked) {
                                // The visible ImageView forwards to a LoginButton in the same
                                // layout. Permissions are set again on each click, then
                                // performClick starts the LoginButton's login flow.
                                LoginButton loginButton = ((LoginButton) mBottomBarContainer.findViewById(R.id.btn_facebook_mock));
                                loginButton.setReadPermissions("public_profile", "email", "user_friends");
                                loginButton.performClick();
                            }
                        }
                    });


                    mGoogleButton = (ImageView) mBottomBarContainer.findViewById(R.id.btn_google);
                    mGoogleButton.setPivotX(70);
                    mGoogleButton.setPivotY(100);
                    AnimationUtils.setupOnClickAnimation(mGoogleButton, 1.2f);

                    mGoogleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mLocked) {
                                // The button first slides out after 150 ms. Only when that slide
                                // ends is it made GONE and the Google connect started with the
                                // first-connect flag set.
                                hide(mGoogleButton, 150, new SimpleAnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mGoogleButton.setVisibility(View.GONE);
                                        mGoogleServicesController.setGoogleFirstConnect(true);
                                        mGoogleServicesController.connectToGoogle(true);
                                    }
                                });
                            }
                        }
                    });

                }

                // Full width and bottom-aligned, with a height that includes extra room for the
                // button animations.
                int height = context.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height_with_animation_space);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);

                // Move the bar to the new parent, unless it is already attached to it
                ViewParent prevParent = mBottomBarContainer.getParent();
                // If the bar is already in v, nothing changes. Otherwise it is detached first,
                // because addView throws for a child that still has a parent.
                if (prevParent != null) {
                    if (prevParent == v) {
                        return;
                    }
                    ((ViewGroup) prevParent).removeView(mBottomBarContainer);
                }

                v.addView(mBottomBarContainer, params);
            }
        }
    }

    /**
     * Re-syncs the Facebook and Google buttons with the current connection state. When Google is
     * connected, the Facebook check runs twice, since the Google handler also calls it.
     */
    @Override
    public void onResume(GameActivity gameActivity) {
        onGoogleServicesConnectionChanged(mGoogleServicesController);
        onFacebookServiceConnectedChanged();
    }

    /**
     * Uses zero delay. A connected account slides the button out and then makes it GONE; otherwise
     * the button slides back, which is ignored while the bar is hidden. hide skips a button that
     * is already GONE, so the listener does not run again.
     */
    private void onFacebookServiceConnectedChanged() {
        if (mFacebookServicesController != null) {
            if (mFacebookServicesController.isConnected()) {
                // Hide no matter what
                hide(mFacebookButton, 0, new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFacebookButton.setVisibility(View.GONE);
                    }
                });
            } else {
                // Show no matter what
                show(mFacebookButton, 0);
            }
        }
    }


    /**
     * Does nothing before the bar is inflated (mGoogleButton null) or without a controller. A
     * connect hides the Google button and then re-checks Facebook; a disconnect slides the Google
     * button back in.
     */
    public void onGoogleServicesConnectionChanged(GoogleServicesController googleServicesController) {
        if (mGoogleButton != null && googleServicesController != null) {
            if (googleServicesController.isConnected()) {
                hide(mGoogleButton, 0, new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mGoogleButton.setVisibility(View.GONE);
                    }
                });
                onFacebookServiceConnectedChanged();
            } else {
                show(mGoogleButton, 0);
            }
        }
    }

    public void showBackButton() {
        // While the whole bar is hidden this only marks the button enabled, and show() brings it
        // back.
        mBackButton.setEnabled(true);
        if (!mIsHidden) {

            // Cancelling a pending hide first keeps the two opposite scale animations from
            // fighting over the same properties.
            if (mCurrentBackButtonAnimation != null) {
                mCurrentBackButtonAnimation.cancel();
                mCurrentBackButtonAnimation = null;
            }

            // Skipped when the button is already at full scale. Otherwise it grows with an
            // overshoot over 300 ms, starting after SCREEN_SWITCH_DURATION ms.
            if (mBackButton.getScaleX() < 1.0f) {
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mBackButton, "scaleX", 1);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mBackButton, "scaleY", 1);

                mCurrentBackButtonAnimation = new AnimatorSet();
                mCurrentBackButtonAnimation.playTogether(scaleXAnimator, scaleYAnimator);
                mCurrentBackButtonAnimation.setStartDelay(Constants.Animation.SCREEN_SWITCH_DURATION);
                mCurrentBackButtonAnimation.setDuration(300);
                mCurrentBackButtonAnimation.setInterpolator(InterpolatorsPool.OvershootInterpolator);
                mCurrentBackButtonAnimation.start();
            }
        }
    }

    /**
     * The enabled flag records whether a screen wants the back button, and show() reads it to
     * decide whether to bring the button back. Clearing it here means a later show() leaves the
     * button hidden unless showBackButton runs in between.
     */
    public void hideBackButton() {
        if (mCurrentBackButtonAnimation != null) {
            mCurrentBackButtonAnimation.cancel();
            mCurrentBackButtonAnimation = null;
        }

        mBackButton.setEnabled(false);
        // Only runs when some scale remains, shrinking to 0 with an anticipate curve after the
        // same SCREEN_SWITCH_DURATION delay.
        if (mBackButton.getScaleX() > 0.0f) {
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mBackButton, "scaleX", 0);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mBackButton, "scaleY", 0);

            mCurrentBackButtonAnimation = new AnimatorSet();
            mCurrentBackButtonAnimation.playTogether(scaleXAnimator, scaleYAnimator);
            mCurrentBackButtonAnimation.setStartDelay(Constants.Animation.SCREEN_SWITCH_DURATION);
            mCurrentBackButtonAnimation.setDuration(300);
            mCurrentBackButtonAnimation.setInterpolator(InterpolatorsPool.AnticipateInterpolator);
            mCurrentBackButtonAnimation.start();
        }
    }

    /**
     * Does nothing if the bar is already hidden or not inflated. With delay 40, Google starts at 0
     * ms, Facebook at 40, leaderboard at 80 and options at 120, each sliding for 300 ms.
     */
    public void hide() {
        if (!mIsHidden && mBottomBarContainer != null) {
            mIsHidden = true;

            hideBackButton();

            int delay = 40;

            int currentDelay = 0;
            hide(mGoogleButton, currentDelay);
            currentDelay += delay;
            hide(mFacebookButton, currentDelay);
            currentDelay += delay;
            hide(mLeaderboardButton, currentDelay);
            currentDelay += delay;
            hide(mOptionsButton, currentDelay);
        }
    }

    private void hide(View v, int delay) {
        hide(v, delay, null);
    }

    /**
     * Buttons already GONE are skipped, and so is their listener. The listener is how callers run
     * code after the slide, such as setting GONE. Before starting, any view Animation attached to
     * v is cancelled.
     */
    private void hide(View v, int delay, Animator.AnimatorListener listener) {
        if (v != null && v.getVisibility() != View.GONE) {
            Animation currentAnimation = v.getAnimation();
            if (currentAnimation != null) {
                currentAnimation.cancel();
            }

            // The target is the view's own current height, so the button drops just out of its
            // slot. A view not yet laid out has height 0 and does not move.
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(v, "translationY", v.getHeight());
            translationAnimator.setStartDelay(delay);
            translationAnimator.setDuration(300);
            translationAnimator.setInterpolator(InterpolatorsPool.AccelerateInterpolator);
            if (listener != null) {
                translationAnimator.addListener(listener);
            }
            translationAnimator.start();
        }
    }

    /**
     * Reverses hide() from the other end: the back button if a screen asked for it meanwhile,
     * options 0, leaderboard 40, then Facebook and Google only if not connected, so Google gets 80
     * or 120 ms. mIsHidden is cleared first because show(View, int) does nothing while it is set.
     */
    public void show() {
        if (mIsHidden && mBottomBarContainer != null) {
            mIsHidden = false;

            int currentDelay = 0;
            int delay = 40;

            if (mBackButton.isEnabled()) {
                showBackButton();
            }

            show(mOptionsButton, currentDelay);
            currentDelay += delay;

            show(mLeaderboardButton, currentDelay);

            // currentDelay only grows for buttons that are actually shown, so skipping Facebook
            // leaves no empty 40 ms gap before Google.
            if (!mFacebookServicesController.isConnected()) {
                currentDelay += delay;
                show(mFacebookButton, currentDelay);
            }

            if (!mGoogleServicesController.isConnected()) {
                currentDelay += delay;
                show(mGoogleButton, currentDelay);
            }
        }
    }

    /**
     * Sets VISIBLE before sliding, so a button made GONE by hide's listener reappears. It then
     * animates translationY back to 0 over 400 ms, decelerating.
     */
    public void show(View view, int delay) {
        if (!mIsHidden && view != null) {
            view.setVisibility(View.VISIBLE);
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, "translationY", 0);
            translationAnimator.setStartDelay(delay);
            translationAnimator.setDuration(400);
            translationAnimator.setInterpolator(InterpolatorsPool.DecelerateInterpolator);
            translationAnimator.start();
        }
    }

    /**
     * Requires the bar to be inflated. Half alpha marks the locked state, and the per-button click
     * checks enforce it.
     */
    public void lock() {
        mLocked = true;
        mBottomBarContainer.setAlpha(0.5f);
    }

    public void unlock() {
        mLocked = false;
        mBottomBarContainer.setAlpha(1.0f);
    }
}
