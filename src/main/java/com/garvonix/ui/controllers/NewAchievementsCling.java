/*
 * Shows a cling that reveals completed achievements one at a time and then slides them all away.
 * createScreen inflates the container and starts addNewAchievement, which asks the achievements
 * controller for the next completed achievement, adds a card for it, and plays a swipe-in followed
 * by a trophy fill. When that set ends, the listener closes the achievement, refreshes the top bar
 * and calls addNewAchievement again. Once the controller returns null, every card already added
 * gets a staggered slide-out, and the end of that set dismisses the cling.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.tordevia.braingames.android.utils.SimpleAnimatorListener;
import com.garvonix.achievements.AchievementBase;
import com.garvonix.achievements.AchievementsController;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;

public class NewAchievementsCling extends ClingController {

    private Drawable mTrophy;
    private LinearLayout mContianer;
    private AchievementsController mAchievementsController;
    /**
     * Trophy and text views of the most recently added card; each pass overwrites them, so the end
     * listener relies on its own captured locals rather than these fields.
     */
    private ClipDrawable trophyIconClip;
    private ImageView trophyIcon;
    private TextView trophyCount;
    private TextView title;
    private TextView body;
    /**
     * Count and summed reward of the achievements shown in this cling; reset in createScreen and
     * raised once per card, but not read anywhere in this class.
     */
    private int mTotalAchievements;
    private int mTotalReward;

    @Override
    protected Animator createShowAnimation() {
        return null;
    }

    @Override
    protected Animator createHideAnimation() {
        return null;
    }

    @Override
    protected View createScreen(FrameLayout parentContainer) {
        Context context = parentContainer.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        mAchievementsController = SharedObjects.getAchievementsController();
        mTrophy = context.getResources().getDrawable(R.drawable.trophy);

        mTotalAchievements = 0;
        mTotalReward = 0;

        mContianer = (LinearLayout) inflater.inflate(R.layout.new_achievment_cling, parentContainer, false);

        // Starts the chain; every later card is added from an animation end callback, after this
        // container has been returned and attached.
        addNewAchievement(inflater);

        return mContianer;
    }

    private void addNewAchievement(final LayoutInflater inflater) {

        final AchievementBase current = mAchievementsController.nextCompletedAchievement();

        if (current != null) {
            mTotalAchievements++;
            mTotalReward += current.getReward();

            final View currentContainer = inflater.inflate(R.layout.achievements_screen_list_item, mContianer, false);

            final FrameLayout currentFrame = new FrameLayout(getActivity());
            currentFrame.setBackgroundResource(R.drawable.center_black_gradient);

            trophyIcon = (ImageView) currentContainer.findViewById(R.id.trophy_icon);
            // Clips from the bottom on the vertical axis: level 0 hides the trophy and 10000 shows
            // all of it, so animating the level fills the icon upward.
            trophyIconClip = new ClipDrawable(mTrophy, Gravity.BOTTOM, ClipDrawable.VERTICAL);
            trophyIcon.setImageDrawable(trophyIconClip);
            trophyCount = (TextView) currentContainer.findViewById(R.id.trophy_count);
            title = (TextView) currentContainer.findViewById(com.tordevia.braingames.R.id.title);
            body = (TextView) currentContainer.findViewById(R.id.body);

            currentContainer.setBackgroundResource(R.drawable.list_item_bg_locked);

            title.setText(current.getName());
            trophyCount.setText(" x " + String.valueOf(current.getReward()));
            body.setText(current.getDescription());

            body.setVisibility(View.GONE);

            int screenWidth = GameContextProvider.GameActivity.GamePlatformInfo.getScreenWidth();
            // Each card is 70% of the screen width, e.g. 756 px on a 1080 px screen.
            int width = (int) (screenWidth * 0.7);
            int trophyAnimationDuration = 400;
            int swipeAnimationDuration = 250;
            int delay = 150;
            int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.new_achievements_item_top_padding);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
            currentFrame.addView(currentContainer, layoutParams);
            LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            currentFrame.setPadding(padding, padding, padding, padding);
            mContianer.addView(currentFrame, frameLayoutParams);

            // Starts a full screen width to the left, so the card slides in from off screen to its
            // laid-out position.
            currentFrame.setTranslationX(-screenWidth);
            ObjectAnimator swipeIn = ObjectAnimator.ofFloat(currentFrame, "translationX", 0);
            swipeIn.setStartDelay(delay);
            swipeIn.setDuration(swipeAnimationDuration);
            swipeIn.setInterpolator(InterpolatorsPool.OvershootInterpolator);

            ObjectAnimator trhopyAnimation = ObjectAnimator.ofInt(trophyIconClip, "level", 0, 10000);
            trhopyAnimation.setStartDelay(delay + 50);
            trhopyAnimation.setDuration(trophyAnimationDuration);
            trhopyAnimation.setInterpolator(InterpolatorsPool.AccelerateInterpolator);

            AnimatorSet animation = new AnimatorSet();
            animation.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Switches the card to its unlocked background, marks the achievement closed,
                    // then recurses for the next one; the chain continues while the controller
                    // keeps returning an achievement.
                    currentContainer.setBackgroundResource(R.drawable.list_item_bg);
                    mAchievementsController.closeAchievement(current, getActivity());
                    SharedObjects.getLayoutController().getTopBar().refreshScreen();
                    addNewAchievement(inflater);
                }
            });
            // Played in sequence, so the trophy fill waits for the swipe: the swipe's 150 ms delay
            // plus 250 ms ends at 400 ms, then the fill's 200 ms delay plus 400 ms ends at 1000
            // ms.
            animation.playSequentially(swipeIn, trhopyAnimation);
            animation.start();

        } else {
            // Slide-outs start after 3 s and are staggered 200 ms apart: with three cards they
            // start at 3000, 3200 and 3400 ms, and the last ends at 3800 ms.
            int baseDelay = 3000;
            int itemDelay = 200;

            int count = mContianer.getChildCount();
            AnimatorSet set = new AnimatorSet();
            View child;
            ObjectAnimator hide;
            for (int i = 0; i < count; i++) {
                child = mContianer.getChildAt(i);
                hide = createItemHideAnimation((FrameLayout) child, baseDelay);
                set.playTogether(hide);
                baseDelay += itemDelay;
            }
            set.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs when the whole hide set ends, so the cling closes only after the last
                    // card has left.
                    dismiss();
                }
            });
            set.start();
        }
    }

    private ObjectAnimator createItemHideAnimation(View view, int delay) {
        // Moves the card right by the container's width, read when the animation is built, which
        // pushes it past the right edge.
        ObjectAnimator hide = ObjectAnimator.ofFloat(view, "translationX", mContianer.getWidth());
        hide.setInterpolator(InterpolatorsPool.AnticipateInterpolator);
        hide.setDuration(400);
        hide.setStartDelay(delay);
        return hide;
    }

    @Override
    protected String getScreenName() {
        return "NewAchievementsCling";
    }

}
