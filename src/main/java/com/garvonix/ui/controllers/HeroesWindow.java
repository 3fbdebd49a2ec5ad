/*
 * Hero picker window that lets the player view any of three heroes, switch the active hero and
 * unlock locked ones. Tapping an icon sets mCurrentHero and calls refreshScreen. An owned or free
 * hero becomes mSelectedHero and is saved as active, and its super powers are listed. A locked
 * hero instead shows its price and an accept button, or the names of heroes that must be owned
 * first. The top bar's hero image is moved down into this window when it is shown and put back on
 * hide, with clipping on one of its ancestors switched off while it is out.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.tordevia.braingames.android.utils.SimpleAnimatorListener;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.SokobanHero;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.garvonix.model.SuperPower;
import com.garvonix.garvonix.views.SuperHeroPowerInformation;
import com.garvonix.store.StoreItem;

public class HeroesWindow extends WindowController {

	private static final String SCREEN_NAME = "HeroesWindow";
	
	/**
	 * Hero being viewed, which may be locked.
	 */
	private SokobanHero mCurrentHero;
	/**
	 * Last hero that was owned when viewed; it is the one saved as active and the one back returns
	 * to.
	 */
	private SokobanHero mSelectedHero;
	
	private StoreItem mCurrentStoreItem;
	
	private TextView mHeroName;
	private ImageView mHeroImage;
	private TextView mHeroDescription;

	private ImageView mHeroSuperBen;
	private ImageView mHeroBulk;
	private ImageView mHeroAnneBonny;
	
	private LinearLayout mSuperPowers;
	
	private View mLockedNotice;
	private View mUnlockNotice;
	private TextView mUnlockNoticeCost;
	
	private View mCantUnlockNotice;
	private TextView mCantUnlockNoticeNames;
	
	private View mUnlockNoticeOptions;
	private View mUnlockClose;
	private View mUnlockAccept;

	private TextView mSuperPowersTitle;
	private TextView mSuperPowerDescription;
	private ImageView mSuperPowerImage;

	private SokobanPlayer mPlayer;
	
	/**
	 * Stops the in animation from stacking and lets hide run the out animation only after an in
	 * animation.
	 */
	private boolean mIsHeroImageIn = false;
	/**
	 * Set by back so later refreshes do not move the image in again; onStart clears it.
	 */
	private boolean mBackWasPressed = false;
	
	@Override
	protected View createWindow(FrameLayout container, LayoutInflater inflater) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.heroes_window, container, false);
        
        mPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference());
        
		TopBarController topBar = SharedObjects.getLayoutController().getTopBar();
		// This window moves a view that belongs to the top bar, so the image is restored in
		// animateHeroImageOut.
		mHeroImage = topBar.getHeroImageView();
		
		// get views
		mHeroName = (TextView) root.findViewById(R.id.screen_title);
        mHeroDescription = (TextView) root.findViewById(R.id.hero_description);
		mSuperPowers = (LinearLayout) root.findViewById(R.id.super_powers_container);
		
		mHeroSuperBen = (ImageView) root.findViewById(R.id.hero_superben);
		AnimationUtils.setupOnClickAnimation(mHeroSuperBen,1.2f);
		mHeroSuperBen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectHero(0);
			}
		});
		

		mHeroBulk = (ImageView) root.findViewById(R.id.hero_bulk);
		AnimationUtils.setupOnClickAnimation(mHeroBulk,1.2f);
        mHeroBulk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectHero(1);
			}
		});
        
        
		mHeroAnneBonny = (ImageView) root.findViewById(R.id.hero_anne_bonny);
		AnimationUtils.setupOnClickAnimation(mHeroAnneBonny,1.2f);
        mHeroAnneBonny.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectHero(2);
			}
		});
        
        
        mCantUnlockNotice = root.findViewById(R.id.hero_cant_unlock);

        mCantUnlockNoticeNames =  (TextView) root.findViewById(R.id.hero_cant_unlock_names);
        
        mLockedNotice = root.findViewById(R.id.hero_locked);
        mUnlockNotice = root.findViewById(R.id.hero_unlock);
        mUnlockNoticeCost = (TextView) root.findViewById(R.id.hero_unlock_cost);
        
        mUnlockNoticeOptions = root.findViewById(R.id.hero_unlock_options);
        
        mUnlockClose = root.findViewById(R.id.close_button);
        AnimationUtils.setupOnClickAnimation(mUnlockClose,1.2f);
        mUnlockClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			} 
		});

        mUnlockAccept = root.findViewById(R.id.accept_button);
        AnimationUtils.setupOnClickAnimation(mUnlockAccept,1.2f);
        mUnlockAccept.setOnClickListener(new View.OnClickListener() {
						@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot buy twice; refreshScreen re-enables it
				// when a locked, unlockable hero is shown.
				mUnlockAccept.setEnabled(false);
				
				if(mCurrentStoreItem == null){
					selectHero(mCurrentHero.getId());
				} else if(mCurrentStoreItem.isOwned()) {
					selectHero(mCurrentHero.getId());
				} else {
					
					// Example: price 500 and 320 coins give 180 missing, which is passed to the
					// coin screen.
					int missing = mCurrentStoreItem.getPrice() - mPlayer.getCoins();
					
					if(missing > 0){
						// update hero image in top bar
						updateTopBarHeroImage(mSelectedHero);						
						
						LayoutController layoutController = SharedObjects.getLayoutController();
						GetCoinsScreen getCoinsScreen = layoutController.getGetCoinsScreen();
						getCoinsScreen.setNeedCoins(HeroesWindow.this, missing);
						layoutController.openWindow(getCoinsScreen);
					} else if(mCurrentStoreItem.buy()) {
						selectHero(mCurrentHero.getId());
					} else {
						mUnlockAccept.setEnabled(true);
					}
				}
			}
		});
        
        mSuperPowersTitle = (TextView) root.findViewById(R.id.hero_super_powers_title);

        // Both start at the player's current hero, so nothing is saved until a different owned
        // hero is viewed.
        mSelectedHero = mCurrentHero = mPlayer.getHero();

        return root;
	}
	
	private void selectHero(int heroId) {
		mCurrentHero = SharedObjects.getGarvoNixFactory().getHero(heroId);
		refreshScreen();
	}
	
	@Override
	protected void refreshScreen() {

		// update hero image in top bar. 
		updateTopBarHeroImage(mCurrentHero);

		mHeroName.setText(mCurrentHero.getName());

		// Hides the icon of the hero on display and shows the other two; ids other than 0 to 2
		// leave the icons unchanged.
		switch (mCurrentHero.getId()) {
		case 0:
			mHeroSuperBen.setVisibility(View.GONE);
			mHeroBulk.setVisibility(View.VISIBLE);
			mHeroAnneBonny.setVisibility(View.VISIBLE);
			break;

		case 1:
			mHeroSuperBen.setVisibility(View.VISIBLE);
			mHeroBulk.setVisibility(View.GONE);
			mHeroAnneBonny.setVisibility(View.VISIBLE);
			break;

		case 2:
			mHeroSuperBen.setVisibility(View.VISIBLE);
			mHeroBulk.setVisibility(View.VISIBLE);
			mHeroAnneBonny.setVisibility(View.GONE);
			break;
		}

		
		mCurrentStoreItem = mCurrentHero.getStoreItem();
		if(mCurrentStoreItem == null || mCurrentStoreItem.isOwned()){
			// Only a change of owned hero is written to shared preferences, so refreshing the same
			// hero does not save again.
			if(mSelectedHero.getId() != mCurrentHero.getId()){
				mSelectedHero = mCurrentHero;
				
				SharedPreferences sp = SharedObjects.getSharedPreference();
				
				SharedObjects.getGarvoNixFactory().setActiveHero(sp, mSelectedHero.getId());
			}
			
			mSuperPowers.setVisibility(View.VISIBLE);
			mHeroDescription.setVisibility(View.VISIBLE);
			mHeroDescription.setText(mCurrentHero.getDescription());

			// Power views are rebuilt on every refresh; clearing them first prevents duplicates.
			mSuperPowers.removeAllViews();
			for (SuperPower superPower : mCurrentHero.getSuperPowers()) {
				SuperHeroPowerInformation superPowerInformation = new SuperHeroPowerInformation(this, getActivity());
				superPowerInformation.setPower(mCurrentHero, superPower);
				mSuperPowers.addView(superPowerInformation);
			}
			
			mLockedNotice.setVisibility(View.GONE);
			mUnlockNotice.setVisibility(View.GONE);
			mCantUnlockNotice.setVisibility(View.GONE);
			mUnlockNoticeOptions.setVisibility(View.GONE);
			mSuperPowersTitle.setVisibility(View.VISIBLE);
			
			mCantUnlockNotice.setVisibility(View.GONE);
			mCantUnlockNoticeNames.setVisibility(View.GONE);
		} else {
			
			boolean canUnlock = getCanUnlock();
			
			mSuperPowers.removeAllViews();
			mSuperPowers.setVisibility(View.GONE);
			mHeroDescription.setVisibility(View.GONE);
			mSuperPowersTitle.setVisibility(View.GONE);
			
			mLockedNotice.setVisibility(View.VISIBLE);
			// Without the required hero, no price or accept button is shown, only the names from
			// getCantUnlockNames.
			if(canUnlock) {
				mCantUnlockNotice.setVisibility(View.GONE);
				mCantUnlockNoticeNames.setVisibility(View.GONE);
				
				mUnlockNotice.setVisibility(View.VISIBLE);
				mUnlockNoticeCost.setText(String.valueOf(mCurrentStoreItem.getPrice()));
				mUnlockNoticeOptions.setVisibility(View.VISIBLE);


		        mUnlockAccept.setEnabled(true);
			} else {
				mUnlockNoticeOptions.setVisibility(View.GONE);
				mUnlockNotice.setVisibility(View.GONE);
				mCantUnlockNotice.setVisibility(View.VISIBLE);
				mCantUnlockNoticeNames.setVisibility(View.VISIBLE);
				mCantUnlockNoticeNames.setText(getCantUnlockNames());
			}
			
		}

		animateHeroImageIn();
	}
	
	private void updateTopBarHeroImage(SokobanHero hero){
		TopBarController topBar = SharedObjects.getLayoutController().getTopBar();
		topBar.getHeroImageView().setImageResource(hero.getProfileImage());
	}
	
	private void animateHeroImageIn(){
		if(!mIsHeroImageIn && !mBackWasPressed) {
			mIsHeroImageIn = true;
			
	        // Offsets are given in dp and scaled by density; at density 2 the image moves 170
	        // pixels down.
	        float dp = getActivity().getResources().getDisplayMetrics().density;
			
			enableAnimationOutsideTopBar(true);
			
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(mHeroImage, "scaleX", 0.78f);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(mHeroImage, "scaleY", 0.78f);

			ObjectAnimator translationX = ObjectAnimator.ofFloat(mHeroImage, "translationX", dp * -3);
			ObjectAnimator translationY = ObjectAnimator.ofFloat(mHeroImage, "translationY", dp * 85);

			AnimatorSet inAnimation = new AnimatorSet();
			inAnimation.playTogether(scaleX, scaleY, translationX, translationY);
			inAnimation.setStartDelay(400L);
			inAnimation.setDuration(200L);
			inAnimation.setInterpolator(InterpolatorsPool.AccelerateDecelerateInterpolator);
			inAnimation.start();
		}
	}
	
	@Override
	public void hide(FrameLayout container) {
		// Runs before super.hide so the top bar image starts returning together with the window's
		// own hide.
		animateHeroImageOut();
		super.hide(container);
	}
	
	private void animateHeroImageOut(){
		if(mIsHeroImageIn) {
			mIsHeroImageIn = false;
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(mHeroImage, "scaleX", 1f);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(mHeroImage, "scaleY", 1f);

			ObjectAnimator translationX = ObjectAnimator.ofFloat(mHeroImage, "translationX", 0f);
			ObjectAnimator translationY = ObjectAnimator.ofFloat(mHeroImage, "translationY", 0f);

			AnimatorSet outAnimation = new AnimatorSet();
			outAnimation.playTogether(scaleX, scaleY, translationX, translationY);
			outAnimation.setDuration(220L);
			outAnimation.setInterpolator(InterpolatorsPool.AccelerateDecelerateInterpolator);
			// Clipping is restored only once the image is back inside the top bar.
			outAnimation.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					enableAnimationOutsideTopBar(false);
				}
			});
			outAnimation.start();
		}
	}
	
	// lets the hero image draw outside the top bar while it is moved down.
	private void enableAnimationOutsideTopBar(boolean enabled){
		// Needs at least three ViewGroup ancestors above the image; the third one is the view
		// whose clipping is switched.
		ViewGroup firstParent = (ViewGroup) mHeroImage.getParent();
		ViewGroup secondParent = (ViewGroup) firstParent.getParent();
		ViewGroup thirdParent = (ViewGroup) secondParent.getParent();
		thirdParent.setClipChildren(!enabled);
	}

	@Override
	protected String getScreenName() {
		return SCREEN_NAME;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onStart() {
		mBackWasPressed = false;
		// Cleared before super.onStart so a reopened window can move the image in again.
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		
		// Back counts as handled only when it returns to the active hero or closes an upgrade
		// panel; otherwise false is returned.
		boolean handeled = false;
		
		if(mSelectedHero.getId() != mCurrentHero.getId()) {
			selectHero(mSelectedHero.getId());
			handeled = true;
		}
		
		if(mSuperPowers != null) {
			final int count = mSuperPowers.getChildCount();
			for(int index = 0; index < count; index++) {
				// The cast holds because refreshScreen adds only SuperHeroPowerInformation views
				// to this container.
				SuperHeroPowerInformation info = (SuperHeroPowerInformation) mSuperPowers.getChildAt(index);
				if(info.getState() == SuperHeroPowerInformation.State.UPGRADE) {
					
					info.setState(SuperHeroPowerInformation.State.DESCRIPTION);
					handeled = true;
				}
			}
		}
		
		mBackWasPressed = true;
		return handeled;
	}
	
	public boolean getCanUnlock(){
		
		boolean canUnlock = true;
		// Only HERO_MYSTIC has a prerequisite, namely owning hero 1's store item; every other item
		// can be unlocked.
		switch (mCurrentStoreItem.getId()) {

		case HERO_MYSTIC:
			canUnlock = SharedObjects.getGarvoNixFactory().getHero(1).getStoreItem().isOwned();
			break;

		default:
			break;
		}
		
		return canUnlock;
	}
	
	private String getCantUnlockNames() {
		
		String names = "";
		// Mirrors getCanUnlock: names hero 1 for HERO_MYSTIC and returns an empty string for every
		// other item.
		switch (mCurrentStoreItem.getId()) {
		
		case HERO_MYSTIC:
			names +=  SharedObjects.getGarvoNixFactory().getHero(1).getName();
			break;
		default:
			break;
		}
		return names;
	}
	
}
