/*
 * Builds the main menu, with a campaign button, a challenges button and a go label. Each one
 * switches the layout controller to another screen: the campaign selection, the challenges
 * selection, or the game screen with this menu as its source. Both big buttons are placed one
 * screen width off the left edge when built and slide in with a staggered overshoot when shown.
 * When hidden they slide out left one after the other. On resume the top bar leaves game mode and
 * the bottom bar is shown. The menu is the root screen, since it has no parent.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.braingames.GameActivity;
import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.GamePlatformInfo;
import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.ui.consts.Constants;

public class MainMenuScreen extends ScreenController {

    private static final String SCREEN_NAME = "MainMenuScreen";
    /**
     * mCampaignButton and mChallengesButton are the views moved by the show and hide animations;
     * the play icons and go labels only take part in press feedback and clicks.
     */
    private View mCampaignButton;
    private TextView mCampaignButtonGo;
    private ImageView mCampaignButtonPlay;
    private View mChallengesButton;
    private TextView mChallengesButtonGo;
    private ImageView mChallengesButtonPlay;

    /**
     * Returns null when the game activity or its platform info is missing, so nothing is inflated
     * and the button fields stay null in that case.
     */
    @Override
    protected View createScreen(FrameLayout layout) {
        ViewGroup viewContainer = null;
        Context context = layout.getContext();
        GameActivity gameActivity = GameContextProvider.GameActivity;
        if (gameActivity != null) {
            GamePlatformInfo gamePlatformInfo = gameActivity.GamePlatformInfo;
            if (gamePlatformInfo != null) {
                float screenWidth = gamePlatformInfo.getScreenWidth();
                viewContainer = (ViewGroup) LayoutInflater.from(context).inflate(
                        R.layout.screen_main_menu, layout, false);

                mCampaignButton = viewContainer.findViewById(R.id.campaign_btn);
                mCampaignButtonPlay = (ImageView) viewContainer.findViewById(R.id.campaign_play_btn);
                mCampaignButtonGo = (TextView) viewContainer.findViewById(R.id.campaign_go_btn);
                // The press animation of the campaign button acts on its play icon, not on the
                // button itself; the challenges button below works the same way.
                AnimationUtils.setupOnClickAnimation(mCampaignButton, AnimationUtils.createDownAnimation(mCampaignButtonPlay, 0.8f),
                        AnimationUtils.createUpAnimation(mCampaignButtonPlay));
                mCampaignButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LayoutController layout = SharedObjects.getLayoutController();
                        layout.switchScreens(MainMenuScreen.this, layout.getCampaignSelectMode());
                    }
                });

                AnimationUtils.setupOnClickAnimation(mCampaignButtonGo, AnimationUtils.createDownAnimation(mCampaignButtonGo, 0.91f),
                        AnimationUtils.createUpAnimation(mCampaignButtonGo));
                mCampaignButtonGo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LayoutController layout = SharedObjects.getLayoutController();
                        // Goes directly to the game screen and passes this menu as the source, so
                        // backing out of the game returns here.
                        layout.switchScreens(MainMenuScreen.this, layout.getGameController().setSourceScreen(MainMenuScreen.this));
                    }
                });

                mChallengesButton = viewContainer.findViewById(R.id.challenges_btn);
                mChallengesButtonPlay = (ImageView) viewContainer.findViewById(R.id.challenges_play_btn);
                mChallengesButtonGo = (TextView) viewContainer.findViewById(R.id.challenges_go_btn);
                AnimationUtils.setupOnClickAnimation(mChallengesButton, AnimationUtils.createDownAnimation(mChallengesButtonPlay, 0.8f),
                        AnimationUtils.createUpAnimation(mChallengesButtonPlay));
                mChallengesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LayoutController layout = SharedObjects.getLayoutController();
                        layout.switchScreens(MainMenuScreen.this, layout.getChallengesSelectMode());
                    }
                });

                // Pushing the buttons left by the whole screen width keeps them out of view until
                // createShowAnimation brings them back to 0.
                float translation = -screenWidth;
                mCampaignButton.setTranslationX(translation);
                mChallengesButton.setTranslationX(translation);
            }
        }

        return viewContainer;
    }

    @Override
    protected void refreshScreen() {
        // Nothing currently
    }

    /**
     * Both bars are looked up through the layout controller, and each one is used only when it
     * exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        LayoutController layout = SharedObjects.getLayoutController();
        if (layout != null) {
            TopBarController topBar = layout.getTopBar();
            if (topBar != null) {
                topBar.stopGameMode();
            }
            layout.getBottomBarController().show();

        }
    }

    @Override
    protected int getScreenIndex() {
        // Uses the normal screen index instead of the top index used by the load screen.
        return SCREEN_INDEX_NORMAL;
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    protected Animator createShowAnimation() {
        // The switch duration D.
        int duration = Constants.Animation.SCREEN_SWITCH_DURATION;
        int startDelay = 100;
        int betweenDelay = 50;
        // Each slide lasts D minus 150 ms. The campaign slide runs from 100 ms to D - 50 ms.
        int withDuration = (duration - startDelay - betweenDelay);

        ObjectAnimator transXAnimCampaign = ObjectAnimator
                .ofFloat(mCampaignButton, "translationX", 0);
        transXAnimCampaign.setStartDelay(startDelay);
        transXAnimCampaign.setDuration(withDuration);
        // The overshoot interpolator makes each button pass its resting place a little and settle
        // back.
        transXAnimCampaign.setInterpolator(InterpolatorsPool.OvershootInterpolator);

        ObjectAnimator transXAnimChallenges = ObjectAnimator
                .ofFloat(mChallengesButton, "translationX", 0);
        // The challenges slide ends exactly at D.
        transXAnimChallenges.setStartDelay(startDelay+betweenDelay);
        transXAnimChallenges.setDuration(withDuration);
        transXAnimChallenges.setInterpolator(InterpolatorsPool.OvershootInterpolator);

        // Create animation between the views:
        AnimatorSet animSet = new AnimatorSet();
        // Both animators start together and their start delays create the stagger, so the set ends
        // when the later challenges slide ends.
        animSet.playTogether(transXAnimCampaign, transXAnimChallenges);

        return animSet;
    }

    @Override
    protected Animator createHideAnimation() {
        int duration = Constants.Animation.SCREEN_SWITCH_DURATION;
        int startDelay = 100;
        int slideDuration = 300;
        // What is left of D after the 100 ms delay and one 300 ms slide goes between the two
        // slides. The campaign button moves from 100 to 400 ms and the challenges button from D -
        // 300 ms to D, so both are gone by the end of the switch.
        int betweenDelay = duration - startDelay-slideDuration;

        // Moving by the button's width plus its left offset puts its right edge at the parent's
        // left edge; a button 600 px wide at left 40 moves by -640. The same value is used for the
        // challenges button.
        float translation = -mCampaignButton.getWidth()-mCampaignButton.getLeft();

        ObjectAnimator transXAnimCampaign = ObjectAnimator.ofFloat(
                mCampaignButton, "translationX", translation);
        transXAnimCampaign.setStartDelay(startDelay);
        transXAnimCampaign.setDuration(slideDuration);

        ObjectAnimator transXAnimChallenges = ObjectAnimator.ofFloat(
                mChallengesButton, "translationX", translation);
        transXAnimChallenges.setStartDelay(startDelay+betweenDelay);
        transXAnimChallenges.setDuration(slideDuration);

        // Create animation between the views:
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(transXAnimCampaign, transXAnimChallenges);
        return animSet;
    }

    /**
     * Returning null marks the main menu as a root screen with no parent to go back to.
     */
    @Override
    public ScreenController getParentScreen() {
        return null;
    }
}
