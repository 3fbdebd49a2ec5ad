/*
 * Card that shows one super power of a hero and lets the player buy its next level. It has two
 * faces, selected by State: DESCRIPTION shows the current level, and UPGRADE previews the next
 * level with a price and accept and close buttons. Button clicks hand the change to
 * AnimationUtils.flipTo, and the FlipView callbacks at the end of the class read and apply mState.
 * Buying charges the current player's coins and upgrades the power. When the player is short of
 * coins, the coin screen opens instead. setPower must run before anything else, because
 * setViewState reads mPower.
 */
package com.garvonix.garvonix.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.tordevia.braingames.android.utils.SimpleAnimatorListener;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.SokobanHero;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.garvonix.model.SuperPower;
import com.garvonix.ui.controllers.GetCoinsScreen;
import com.garvonix.ui.controllers.LayoutController;
import com.garvonix.ui.controllers.ScreenController;

public class SuperHeroPowerInformation extends RelativeLayout implements AnimationUtils.FlipView {
	public enum State {
		DESCRIPTION,
		UPGRADE,
	}	
	
	private SuperPower mPower;
    private SokobanHero mSokobanHero;
	private ImageView mPowerIcon;
	private ImageView mPowerIconLock;
	private TextView mPowerName;
	private TextView mPowerStatus;
	private TextView mPowerDescription;
	private TextView mUpgradeButton;
	private ImageView mUpgradePriceIcon;
	private TextView mUpgradePrice;
	private ImageView mCloseButton;
	private ImageView mAcceptButton;
	private View mContainer;
	/**
	 * Null until setPower, so the first setViewState always passes its change check.
	 */
	private State mState = null;
	/**
	 * Set after a paid upgrade and consumed by the next DESCRIPTION render to play the icon swap
	 * animation.
	 */
	private boolean mWasUpgraded = false;
    private SokobanPlayer mPlayer;
    private ScreenController mParentScreen;

	public SuperHeroPowerInformation(ScreenController parentScreen, Context context) {
		super(context);
		mParentScreen = parentScreen;
		init(context);
	}

	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContainer = inflater.inflate(R.layout.hero_information_super_power, this, true);
        // The player is fixed when the card is built. Coins are paid from this instance.
        mPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference());

		mPowerIcon = (ImageView) findViewById(R.id.hero_information_super_power_icon);
		mPowerIconLock = (ImageView) findViewById(R.id.hero_information_super_power_icon_lock);
		mPowerName = (TextView) findViewById(R.id.hero_information_super_power_name);
		mPowerStatus = (TextView) findViewById(R.id.hero_information_super_power_cost);
		mPowerDescription = (TextView) findViewById(R.id.hero_information_super_power_description);
		mUpgradeButton = (TextView) findViewById(R.id.hero_information_super_power_train);
		mUpgradePriceIcon = (ImageView) findViewById(R.id.hero_information_super_power_price_icon);
		mUpgradePrice = (TextView) findViewById(R.id.hero_information_super_power_price);
		mCloseButton = (ImageView) findViewById(R.id.close_button);
		mAcceptButton = (ImageView) findViewById(R.id.accept_button);
	}

	/**
	 * Stores the power and hero, wires the three buttons and renders the description face.
	 */
	public void setPower(SokobanHero sokobanHero, SuperPower power) {
		mPower = power;
        mSokobanHero = sokobanHero;
		AnimationUtils.setupOnClickAnimation(mUpgradeButton, 1.1f);
		mUpgradeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot start more flips. The DESCRIPTION render
				// enables it again.
				mUpgradeButton.setEnabled(false);
				AnimationUtils.flipTo(SuperHeroPowerInformation.this, mContainer, State.UPGRADE);
			}
		});
		AnimationUtils.setupOnClickAnimation(mCloseButton, 1.2f);
		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Both buttons are disabled at once so close and accept cannot both fire during
			    // the flip.
			    mCloseButton.setEnabled(false);
			    mAcceptButton.setEnabled(false);
				AnimationUtils.flipTo(SuperHeroPowerInformation.this, mContainer, State.DESCRIPTION);
			}
		});
		AnimationUtils.setupOnClickAnimation(mAcceptButton, 1.2f);
		mAcceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The buttons stay disabled through the purchase so a double tap cannot charge
                // twice.
                mCloseButton.setEnabled(false);
                mAcceptButton.setEnabled(false);
				int cost = mPower.getUpgradeCost();
				// A true result means the coins were taken, so only then is the power upgraded and
				// the upgrade face left.
				if (mPlayer.payCoins(cost)) {
                    mPower.upgrade();
                    mWasUpgraded = true;
                    AnimationUtils.flipTo(SuperHeroPowerInformation.this, mContainer, State.DESCRIPTION);
				} else {
                    LayoutController layoutController = SharedObjects.getLayoutController();
                    GetCoinsScreen getCoinsScreen = layoutController.getGetCoinsScreen();
                    // The shortfall is passed on. For example, a cost of 300 with 120 coins asks
                    // for 180 more.
                    getCoinsScreen.setNeedCoins(mParentScreen, cost - mPlayer.getCoins());
                    layoutController.openWindow(getCoinsScreen);
                    // The card stays on the upgrade face, so the buttons are enabled again for a
                    // retry after buying coins.
                    mCloseButton.setEnabled(true);
                    mAcceptButton.setEnabled(true);
				}
			}
		});
		// On a repeated setPower call mState is already DESCRIPTION, so the guard skips and the
		// texts are not redrawn here.
		setViewState(State.DESCRIPTION);
	}

	/**
	 * Renders a face only when the state actually changes. Each branch sets every view's
	 * visibility, so the result does not depend on the previous face.
	 */
	private void setViewState(State newState){
		if (mState != newState){
			mState = newState;
	        int currentLevel = mPower.getCurrentLevel();
	        int maxLevel = mPower.getMaxLevel();
	        switch(mState){
	        case DESCRIPTION:
	            mAcceptButton.setVisibility(View.GONE);
	            mCloseButton.setVisibility(View.GONE);
	            mPowerIconLock.setVisibility(View.GONE);
	            mUpgradePrice.setVisibility(View.GONE);
	            mUpgradePriceIcon.setVisibility(View.GONE);
	            mPowerName.setVisibility(View.VISIBLE);
	            mPowerStatus.setVisibility(View.VISIBLE);
	            mPowerDescription.setVisibility(View.VISIBLE);	            
	            // The train button appears only below the cap. At level 3 of a maximum of 3 it is
	            // hidden.
	            if(currentLevel < maxLevel){
	                mUpgradeButton.setVisibility(View.VISIBLE);
	                mUpgradeButton.setText(mPower.getUpgradeText());                
	            }else {
	                mUpgradeButton.setVisibility(View.GONE);
	            }
                // Undoes the 0.3 dimming that the upgrade face applies.
                mPowerIcon.setAlpha(1f);
                // After a purchase, the icon for the level below the current one is shown first,
                // then swapped for the current icon.
                if (mWasUpgraded) {
                    // show the previous level's icon, then pop it and swap to the new one
                    mUpgradeButton.setEnabled(false);       
                    mPowerIcon.setImageResource(mPower.getIconForLevel(mPower.getCurrentLevel() - 1));
                    ObjectAnimator scaleXOn = ObjectAnimator.ofFloat(mPowerIcon, "scaleX", 1.2f);
                    ObjectAnimator scaleYOn = ObjectAnimator.ofFloat(mPowerIcon, "scaleY", 1.2f);
                    AnimatorSet animation = new AnimatorSet();
                    animation.playTogether(scaleXOn, scaleYOn);
                    // After 200 ms the icon grows to 1.2 over 500 ms. On end it swaps to the new
                    // icon and shrinks back to 1 after a further 300 ms.
                    animation.setStartDelay(200);
                    animation.setDuration(500);
                    animation.setInterpolator(InterpolatorsPool.AnticipateOvershootInterpolator);
                    animation.addListener(new SimpleAnimatorListener(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mPowerIcon.setImageResource(mPower.getCurrentIcon());
                            ObjectAnimator scaleXOff = ObjectAnimator.ofFloat(mPowerIcon, "scaleX", 1f);
                            ObjectAnimator scaleYOff = ObjectAnimator.ofFloat(mPowerIcon, "scaleY", 1f);
                            AnimatorSet animationOff = new AnimatorSet();
                            animationOff.playTogether(scaleXOff, scaleYOff);
                            animationOff.setStartDelay(300);
                            animationOff.setDuration(500);
                            animationOff.setInterpolator(InterpolatorsPool.AnticipateOvershootInterpolator);
                            animationOff.start();
                            // Enabled only here on this path, so the next upgrade cannot start
                            // until the pop has finished.
                            mUpgradeButton.setEnabled(true);
                        }
                    });
                    animation.start();
                    // Cleared at once so later DESCRIPTION renders show the plain icon.
                    mWasUpgraded = false;
                } else {
                    mPowerIcon.setImageResource(mPower.getCurrentIcon());
                    mUpgradeButton.setEnabled(true);
                }	        
                mPowerName.setText(mPower.getFullName());
                mPowerStatus.setText(mPower.getCost());
                mPowerDescription.setText(mPower.getDescripotion());
	            break;
	        case UPGRADE:
	            mAcceptButton.setVisibility(View.VISIBLE);
	            mCloseButton.setVisibility(View.VISIBLE);
	            mUpgradeButton.setVisibility(View.GONE);
	            mPowerIconLock.setVisibility(View.VISIBLE);
	            mUpgradePrice.setVisibility(View.VISIBLE);
	            mUpgradePriceIcon.setVisibility(View.VISIBLE);
	            // Close and accept were disabled when this face was last left, so they are enabled
	            // for the new preview.
	            mCloseButton.setEnabled(true);
	            mAcceptButton.setEnabled(true);
	            mPowerIcon.setAlpha(0.3f);
	            mPowerName.setText(mPower.getName());
                // Previews the next level. At current level 2 this reads "Unlock  Level  3", with
                // that level's icon, description and the upgrade cost.
                mPowerStatus.setText("Unlock  Level  "
                        + String.valueOf(currentLevel + 1));
	            mPowerIcon.setImageResource(mPower.getIconForLevel(currentLevel + 1));
	            mPowerDescription.setText(mPower.getLevelDescription(currentLevel + 1));
	            mUpgradePrice.setText(String.valueOf(mPower.getUpgradeCost()));
	            break;
	        }
		}
	}
	
	/**
	 * Null until setPower has run.
	 */
	public State getState() {
		return mState;
	}

	/**
	 * Animates only on a real change, so asking for the current face does nothing.
	 */
	public void setState(State newState) {
		if (mState != newState) {
			AnimationUtils.flipTo(this, mContainer, newState);
		}
	}


	@Override
	public Object getCurrentState(View container) {
		return mState;
	}


	/**
	 * The cast requires a State; any other object throws ClassCastException.
	 */
	@Override
	public void setViewState(View container, Object newState) {
		setViewState((State)newState);
	}
}
