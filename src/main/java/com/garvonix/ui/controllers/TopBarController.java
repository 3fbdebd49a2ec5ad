/*
 * Manages the top bar shared by the screens: it shows the player's coins, stars, gems and
 * trophies, and during play it swaps these for the moves, targets and time counters. show()
 * inflates and binds the layout only on its first call. Each call to show() adds the bar to the
 * given parent and refreshes it from the current player. startGameMode and stopGameMode run
 * staggered slide animations that trade one group of items for the other, guarded by mGameMode.
 * lock() and unlock() set mLocked, which every click handler checks before opening a window, and
 * they dim the bar while it is locked.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.tordevia.braingames.android.utils.SimpleAnimatorListener;
import com.garvonix.campaign.CampaignManager;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.SokobanBoard;
import com.garvonix.garvonix.engine.SokobanGame;
import com.garvonix.garvonix.engine.SokobanGameLevel;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.garvonix.utils.StringUtils;

public class TopBarController {

    /**
     * Root of the inflated top bar. It stays null until the first show(), so refreshScreen, lock
     * and unlock must not run before that.
     */
    private ViewGroup mTopBarContainer;

    private ImageView mHeroImage, mLogo, mBackground;
    private TextView mCoinsCount, mStarsCount, mMedalsCount, mTrophiesCount;
    private TextView mMovesCount, mTargetsCount, mTimeCount;
    private ImageView mCoinsIcon, mStarsIcon, mMedalsIcon, mTrophiesIcon;
    private View mCoinsButton, mStarsButton, mGemsButton, mTrophiesButton;
    private View mTimeButton, mTargetsButton, mMovesButton, mSpaceTime;
    private ImageView mTimeIcon, mTargetsIcon, mMovesIcon;

    /**
     * Screen width taken at inflation time. It is the distance used to push game-mode items off
     * the right edge.
     */
    private int mScreenWidth;
    /**
     * True between startGameMode and stopGameMode, so a repeated start or stop call does nothing.
     */
    private boolean mGameMode = false;

    /**
     * While true, every click handler on the bar ignores taps.
     */
    private boolean mLocked = false;

    private Drawable mOldBackground;

    public TopBarController() {
        mTopBarContainer = null;
    }

    /**
     * Does nothing when the parent is null. Inflation and listener setup happen only once, but the
     * bar is added to the parent and refreshed on every call.
     */
    public void show(final FrameLayout screenParent) {
        if (screenParent != null) {
            final Context context = screenParent.getContext();
            if (mTopBarContainer == null) {
                // The last argument is false, so the view is not attached here; it is attached
                // below with top-gravity layout params.
                mTopBarContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.top_bar, screenParent, false);
                mScreenWidth = GameContextProvider.GameActivity.GamePlatformInfo.getScreenWidth();

                mBackground = (ImageView) mTopBarContainer.findViewById(R.id.background);
                mHeroImage = (ImageView) mTopBarContainer.findViewById(R.id.hero_image);
                mLogo = (ImageView) mTopBarContainer.findViewById(R.id.title_image);
                mSpaceTime = mTopBarContainer.findViewById(R.id.space_time);

                mCoinsButton = mTopBarContainer.findViewById(R.id.coins_container);
                mStarsButton = mTopBarContainer.findViewById(R.id.stars_container);
                mGemsButton = mTopBarContainer.findViewById(R.id.medals_container);
                mTrophiesButton = mTopBarContainer.findViewById(R.id.trophies_container);

                mMovesButton = mTopBarContainer.findViewById(R.id.moves_container);
                mTargetsButton = mTopBarContainer.findViewById(R.id.targets_container);
                mTimeButton = mTopBarContainer.findViewById(R.id.time_container);

                mCoinsIcon = (ImageView) mTopBarContainer.findViewById(R.id.coins_icon);
                mStarsIcon = (ImageView) mTopBarContainer.findViewById(R.id.stars_icon);
                mMedalsIcon = (ImageView) mTopBarContainer.findViewById(R.id.medals_icon);
                mTrophiesIcon = (ImageView) mTopBarContainer.findViewById(R.id.trophies_icon);

                mMovesIcon = (ImageView) mTopBarContainer.findViewById(R.id.moves_icon);
                mTargetsIcon = (ImageView) mTopBarContainer.findViewById(R.id.targets_icon);
                mTimeIcon = (ImageView) mTopBarContainer.findViewById(R.id.time_icon);

                mCoinsCount = (TextView) mTopBarContainer.findViewById(R.id.coins_count);
                mStarsCount = (TextView) mTopBarContainer.findViewById(R.id.stars_count);
                mMedalsCount = (TextView) mTopBarContainer.findViewById(R.id.medals_count);
                mTrophiesCount = (TextView) mTopBarContainer.findViewById(R.id.trophies_count);

                mMovesCount = (TextView) mTopBarContainer.findViewById(R.id.moves_count);
                mTargetsCount = (TextView) mTopBarContainer.findViewById(R.id.targets_count);
                mTimeCount = (TextView) mTopBarContainer.findViewById(R.id.time_count);

                // Game-mode counters start shifted one screen width to the right, off screen, so
                // startGameMode can slide them in to translation 0.
                mTimeButton.setTranslationX(mScreenWidth);
                mTargetsButton.setTranslationX(mScreenWidth);
                mMovesButton.setTranslationX(mScreenWidth);

                // Passes 1.1F to the shared press animation helper for the hero image, which has
                // no separate icon.
                AnimationUtils.setupOnClickAnimation(mHeroImage, 1.1F);
                mHeroImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!mLocked) {
                            LayoutController layoutController = SharedObjects.getLayoutController();
                            HeroesWindow heroesWindow = layoutController.getHeroesWindow();
                            layoutController.openWindow(heroesWindow);
                        }
                    }
                });

                setupButtonClick(mCoinsButton, mCoinsIcon, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!mLocked) {
                            LayoutController layoutController = SharedObjects.getLayoutController();
                            GetCoinsScreen getCoinsScreen = layoutController.getGetCoinsScreen();
                            // Opens the coins screen with the no-coins-needed marker, so it is not
                            // tied to a purchase shortfall.
                            getCoinsScreen.setNeedCoins(null, GetCoinsScreen.NO_COINS_NEEDED);
                            layoutController.openWindow(getCoinsScreen);
                        }
                    }
                });

                setupButtonClick(mStarsButton, mStarsIcon, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!mLocked) {
                            LayoutController layoutController = SharedObjects.getLayoutController();
                            AlertWindow alertWindow = layoutController.getAlertWindow();
                            alertWindow.setTitleIcon(R.drawable.star);
                            alertWindow.setTitle("Stars");
                            CampaignManager campaignManager = SharedObjects.getCampaignManager();

                            // Shows progress as current over total campaign stars, for example
                            // "Collected Stars: 12/90".
                            alertWindow.setMessage("Collected Stars: " + String.valueOf(campaignManager.getTotalCurrentStars()) + "/" + String.valueOf(campaignManager.getTotalStars()) + "\nComplete campaign levels to earn more!");
                            alertWindow.setShowAccept(true);
                            alertWindow.setShowCancel(false);
                            layoutController.openWindow(alertWindow);
                        }
                    }
                });

                setupButtonClick(mGemsButton, mMedalsIcon, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!mLocked) {
                            LayoutController layoutController = SharedObjects.getLayoutController();
                            AlertWindow alertWindow = layoutController.getAlertWindow();
                            alertWindow.setTitleIcon(R.drawable.medal);
                            alertWindow.setTitle("Gems");
                            alertWindow.setMessage("It is pink, it is shiny!\nGet more by completing Challenges, the better you are compared to other players - the more Gems you gain or lose (beta).");
                            alertWindow.setShowAccept(true);
                            alertWindow.setShowCancel(false);
                            layoutController.openWindow(alertWindow);
                        }
                    }
                });

                setupButtonClick(mTrophiesButton, mTrophiesIcon, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!mLocked) {
                            LayoutController layoutController = SharedObjects.getLayoutController();
                            layoutController.openWindow(layoutController.getAchievementsScreen());
                        }
                    }
                });
            }
            // Full width, content height, pinned to the top of the parent.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            screenParent.addView(mTopBarContainer, layoutParams);
            refreshScreen();
        }
    }

    /**
     * Reads the current player from shared preferences and writes the hero image and the four
     * counters. It relies on show() having bound the views. Coins go through
     * StringUtils.formatCoinsValue, while the other counters are plain integers.
     */
    public void refreshScreen() {
        SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference());
        mHeroImage.setImageResource(player.getHero().getProfileImage());
        mCoinsCount.setText(StringUtils.formatCoinsValue(player.getCoins()));
        mStarsCount.setText(String.valueOf(player.getStars()));
        mMedalsCount.setText(String.valueOf(player.getGems()));
        mTrophiesCount.setText(String.valueOf(player.getTrophies()));
    }

    /**
     * Builds paired press and release animator sets so the button and its icon animate together.
     * The button gets 1.10F and the icon 0.7F on press, and both return through createUpAnimation
     * on release.
     */
    private void setupButtonClick(final View button, final View icon, View.OnClickListener onClickListener) {
        AnimatorSet down = new AnimatorSet();
        down.playTogether(AnimationUtils.createDownAnimation(button, 1.10F), AnimationUtils.createDownAnimation(icon, 0.7F));
        AnimatorSet up = new AnimatorSet();
        up.playTogether(AnimationUtils.createUpAnimation(button), AnimationUtils.createUpAnimation(icon));
        AnimationUtils.setupOnClickAnimation(button, down, up);
        button.setOnClickListener(onClickListener);
    }

    public ImageView getHeroImageView() {
        return mHeroImage;
    }

    public TextView getTimerView() {
        return mTimeCount;
    }

    /**
     * The game counts as a challenge when it is not a SokobanGameLevel, and only challenges bring
     * in the time counter. The background rises while the logo and the four buttons slide out at
     * 50 to 200 ms delays.
     */
    public void startGameMode(SokobanGame game) {
        if (!mGameMode) {
            mGameMode = true;
            boolean isChallenge = ! (game instanceof SokobanGameLevel);
            updateGameData(game);

            slideOutBackground();

            slideOutItem(mLogo, 50);
            slideOutItem(mTrophiesButton, 90);
            slideOutItem(mStarsButton, 130);
            slideOutItem(mCoinsButton, 170);
            // The listener sits on the gems button because it has the longest delay. All
            // slide-outs last 350 ms, so it finishes last.
            slideOutItem(mGemsButton, 200, new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After a cancel, the views are left as they are, with no visibility swap and
                    // no slide-in.
                    if (!isCanceled()) {
                        mLogo.setVisibility(View.GONE);
                        mTrophiesButton.setVisibility(View.GONE);
                        mStarsButton.setVisibility(View.GONE);
                        mCoinsButton.setVisibility(View.GONE);
                        mGemsButton.setVisibility(View.GONE);

                        // Slide-ins are staggered by 50 ms. For a challenge: time at 0, targets at
                        // 50, moves at 100. For a level: targets at 0, moves at 50.
                        int delay = 0;
                        final int delayDiff = 50;
                        if (isChallenge) {
                            mTimeButton.setVisibility(View.VISIBLE);
                            slideInItem(mTimeButton, delay);
                            delay += delayDiff;
                        }
                        mTargetsButton.setVisibility(View.VISIBLE);
                        mMovesButton.setVisibility(View.VISIBLE);
                        mSpaceTime.setVisibility(View.VISIBLE);

                        slideInItem(mTargetsButton, delay);
                        delay += delayDiff;
                        slideInItem(mMovesButton, delay);
                    }
                }

            });
        }

    }

    /**
     * Shows targets as boxes on goals over total boxes (for example 3 of 5 gives "3/5") and the
     * move count. It changes nothing when the game has no board yet.
     */
    public void updateGameData(SokobanGame game) {
        final SokobanBoard board = game.getBoard();
        if (board != null) {
            mTargetsCount.setText(String.valueOf(board.getGoodBoxCount()) + "/" + String.valueOf(board.getBoxCount()));
            mMovesCount.setText(String.valueOf(board.getMoveCount()));
        }
    }

    private void slideOutItem(View view, int delay) {
        slideOutItem(view, delay, null);
    }
    /**
     * Sets translationX so the view's left edge lands on the screen width. For example, with
     * translation 0, a view at x=100 on a 1080 px screen gets 980. The animation accelerates over
     * 350 ms after the given delay.
     */
    private void slideOutItem(View view, int delay, Animator.AnimatorListener animatorListener) {
        float diff = mScreenWidth - view.getX();
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(view, "translationX", diff);
        slideOut.setInterpolator(InterpolatorsPool.AccelerateInterpolator);
        slideOut.setDuration(350);
        slideOut.setStartDelay(delay);
        if (animatorListener != null) {
            slideOut.addListener(animatorListener);
        }
        slideOut.start();
    }

    private void slideInItem(View view, int delay) {
        slideInItem(view, delay, null);
    }
    /**
     * Returns the view to translationX 0, its laid-out position, decelerating over 350 ms.
     */
    private void slideInItem(View view, int delay, Animator.AnimatorListener animatorListener) {
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(view, "translationX", 0);
        slideIn.setInterpolator(InterpolatorsPool.DecelerateInterpolator);
        slideIn.setDuration(350);
        slideIn.setStartDelay(delay);
        if (animatorListener != null) {
            slideIn.addListener(animatorListener);
        }
        slideIn.start();
    }

    /**
     * Moves the background up by half its measured height over 1100 ms. The height is read at call
     * time, so it is 0 if the view has not been laid out.
     */
    private void slideOutBackground() {
        ObjectAnimator out = ObjectAnimator.ofFloat(mBackground, "translationY", -(mBackground.getHeight()/2));
        out.setInterpolator(InterpolatorsPool.AccelerateDecelerateInterpolator);
        out.setDuration(1100);
        out.start();
    }

    /**
     * Brings the background back to translationY 0 in 600 ms, faster than the slide-out.
     */
    private void slideInBackground() {
        ObjectAnimator in = ObjectAnimator.ofFloat(mBackground, "translationY", 0);
        in.setInterpolator(InterpolatorsPool.AccelerateDecelerateInterpolator);
        in.setDuration(600);
        in.start();
    }

    /**
     * Refreshes the player counters first so the values are current when the menu items return.
     * The game counters leave at 50, 140 and 230 ms, and the moves button carries the swap
     * listener.
     */
    public void stopGameMode() {
        if (mGameMode) {
            mGameMode = false;

            refreshScreen();

            slideOutItem(mTimeButton, 50);
            slideOutItem(mTargetsButton, 140);
            // The time button is slid out and hidden here even after a level, where it was never
            // shown. It just stays off screen.
            slideOutItem(mMovesButton, 230, new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCanceled()) {
                        mTimeButton.setVisibility(View.GONE);
                        mTargetsButton.setVisibility(View.GONE);
                        mMovesButton.setVisibility(View.GONE);
                        mSpaceTime.setVisibility(View.GONE);
                        mLogo.setVisibility(View.VISIBLE);
                        mTrophiesButton.setVisibility(View.VISIBLE);
                        mStarsButton.setVisibility(View.VISIBLE);
                        mCoinsButton.setVisibility(View.VISIBLE);
                        mGemsButton.setVisibility(View.VISIBLE);

                        slideOutItem(mLogo, 0);
                        slideInItem(mTrophiesButton, 40);
                        slideInItem(mStarsButton, 80);
                        slideInItem(mCoinsButton, 120);
                        slideInItem(mGemsButton, 160);

                        slideInBackground();
                    }
                }
            });
        }
    }

    /**
     * Checked by every click handler on the bar. It needs show() to have created the container.
     */
    public void lock() {
        mLocked = true;
        mTopBarContainer.setAlpha(0.5f);
    }
    public void unlock() {
        mLocked = false;
        mTopBarContainer.setAlpha(1F);
    }
}
