/*
 * Lets the player step a stored game speed between 0 and 6 and shows a matching image, with
 * raising the speed gated behind a store item. While that item is not owned, pressing speed up
 * flips the speed-up button to a BUY face that shows the price plus close and buy options. Buy
 * either opens the coins screen with the shortfall or buys the item, applies the increase and
 * flips back. The button's face is kept in its view tag, which setViewState writes and
 * getCurrentState returns. createWindow must run before refreshScreen, since it fills every view
 * field.
 */
package com.garvonix.ui.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevia.braingames.android.utils.AnimationUtils;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.garvonix.model.SokobanSettings;
import com.garvonix.store.StoreItem;
import com.garvonix.store.StoreManager;

public class GameOptionSpeedWindow extends WindowController implements AnimationUtils.FlipView {
	private static final String SCREEN_NAME = "Select game speed activity";
	private ImageView mSpeedImage;
	private SokobanPlayer mPlayer;
	private StoreItem mStoreItemSpeedUp;
	private LinearLayout mButtonSpeedDown, mButtonSpeedUp;
	private View mButtonSpeedUpSign;
	private ImageView mButtonSpeedUpLock;
	private View mButtonSpeedUpCostContainer;
	private TextView mButtonSpeedUpCostValue;
	private View mButtonSpeedUpUnlockClose;
	private View mButtonSpeedUpUnlockBuy;
	private View mButtonSpeedUpUnlockOptions;
	
	/**
	 * Faces of the speed-up button: NONE is the plain button with a lock while unowned, BUY shows
	 * the cost and the unlock options.
	 */
	private static enum State{
		NONE,
		BUY
	}

	@Override
	protected View createWindow(FrameLayout frame, LayoutInflater layoutInflater) {
		ViewGroup viewContainer = (ViewGroup)layoutInflater.inflate(R.layout.activity_select_game_speed, frame, false);
		// Player and store item are fetched once per window creation, and the buy handler reads
		// both later.
		mPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();
		mStoreItemSpeedUp = SharedObjects.getStoreManager().getItem(StoreManager.StoreId.GAME_CAMPAIGN_SPEED);

		mButtonSpeedDown = (LinearLayout) viewContainer.findViewById(R.id.activity_speed_down_button);
		mButtonSpeedUp = (LinearLayout) viewContainer.findViewById(R.id.activity_speed_up_button);
		mButtonSpeedUpLock = (ImageView) viewContainer.findViewById(R.id.activity_speed_locked);
		mButtonSpeedUpSign = viewContainer.findViewById(R.id.button_speed_up_sign);
		mSpeedImage = (ImageView) viewContainer.findViewById(R.id.activity_speed_image);

		mButtonSpeedDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speedDown();
			}
		});
		mButtonSpeedUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speedUp();
			}
		});
		mButtonSpeedUpCostContainer = viewContainer.findViewById(R.id.unlock_cost_container);
		mButtonSpeedUpCostValue = (TextView)viewContainer.findViewById(R.id.unlock_cost_value);
		// The price text is written only here, when the window is created.
		mButtonSpeedUpCostValue.setText(String.valueOf(mStoreItemSpeedUp.getPrice()));
		
		mButtonSpeedUpUnlockOptions = viewContainer.findViewById(R.id.unlock_options);
		
		mButtonSpeedUpUnlockClose = viewContainer.findViewById(R.id.unlock_option_close);
		mButtonSpeedUpUnlockBuy = viewContainer.findViewById(R.id.unlock_option_buy);

		AnimationUtils.setupOnClickAnimation(mButtonSpeedUpUnlockClose, 1.2f);
		mButtonSpeedUpUnlockClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnimationUtils.flipTo(GameOptionSpeedWindow.this, mButtonSpeedUp, State.NONE);
				
			}
		});
		AnimationUtils.setupOnClickAnimation(mButtonSpeedUpUnlockBuy, 1.2f);
		mButtonSpeedUpUnlockBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shortfall example: price 500 and 320 coins give 180, so the coins screen opens
				// asking for 180; zero or below means the player can pay.
				int coinsNeeded = mStoreItemSpeedUp.getPrice()-mPlayer.getCoins(); 
				if(coinsNeeded > 0){
					LayoutController lc = SharedObjects.getLayoutController();
					GetCoinsScreen gcs = lc.getGetCoinsScreen();
					// Passing this window as the source lets the coins screen return here when
					// back is pressed.
					gcs.setNeedCoins(GameOptionSpeedWindow.this, coinsNeeded);
					lc.openWindow(gcs);
				}else{
					// After a successful buy, speedUp runs again; it skips the BUY flip only when
					// isOwned reports true, and then raises the speed by one.
					if(mStoreItemSpeedUp.buy()){
						speedUp();
						AnimationUtils.flipTo(GameOptionSpeedWindow.this, mButtonSpeedUp, State.NONE);
					}
				}
				
			}
		});

		
		// Sets the initial face and tag directly, so the tag holds a State before any flip reads
		// it.
		setViewState(mButtonSpeedUp, State.NONE);

		return viewContainer;
	}

	@Override
	protected void refreshScreen() {
		// The image follows the stored setting each time the window refreshes.
		updateUISelection(SokobanSettings.getSelectedSpeed());
	}
	
	@Override
	protected String getScreenName() {
		return SCREEN_NAME;
	}

	private void speedDown() {
		changeSpeedBy(-1);
	}

	private void speedUp() {
		// openBuyActivity returns true when it flipped to the BUY face; only then is the speed
		// change skipped.
		if (!openBuyActivity(mStoreItemSpeedUp)) {
			changeSpeedBy(1);
		}
	}
	
	protected void changeSpeedBy(int change) {
		int newSpeed = SokobanSettings.getSelectedSpeed() + change;
		// Clamping example: from 6, +1 gives 7, stored as 6 with a toast; from 0, -1 gives -1,
		// stored as 0. The clamped value is still saved and redrawn.
		if(newSpeed < 0) {
			newSpeed = 0;
			Toast.makeText(getActivity(), "Minimum speed reached", Toast.LENGTH_LONG).show();
		}
		else if(newSpeed > 6) {
			newSpeed = 6;
			Toast.makeText(getActivity(), "Maximum speed reached", Toast.LENGTH_LONG).show();
		}

		SokobanSettings.setSpeedSelection(getActivity(), newSpeed);
		updateUISelection(newSpeed);
	}


	/**
	 * Returns false only for an owned item; otherwise it starts the flip to BUY and reports true.
	 */
	private boolean openBuyActivity(StoreItem storeItem) {
		boolean activityStarted = true;

		if(storeItem.isOwned()){
			activityStarted = false;
		} else {
			AnimationUtils.flipTo(this, mButtonSpeedUp, State.BUY);
		}

		return activityStarted;
	}

	/**
	 * Values outside 0 to 6 leave the current image unchanged.
	 */
	private void updateUISelection(int selection) {
		switch (selection) {
		case 0:
			mSpeedImage.setImageResource(R.drawable.speed_boost_0);
			break;

		case 1:
			mSpeedImage.setImageResource(R.drawable.speed_boost_1);
			break;

		case 2:
			mSpeedImage.setImageResource(R.drawable.speed_boost_2);
			break;

		case 3:
			mSpeedImage.setImageResource(R.drawable.speed_boost_3);
			break;

		case 4:
			mSpeedImage.setImageResource(R.drawable.speed_boost_4);
			break;

		case 5:
			mSpeedImage.setImageResource(R.drawable.speed_boost_5);
			break;

		case 6:
			mSpeedImage.setImageResource(R.drawable.speed_boost_6);
			break;

		default:
			break;
		}
	}

	@Override
	public Object getCurrentState(View container) {
		return container.getTag();
	}

	@Override
	public void setViewState(View container, Object newState) {
		// Any state that is not a State fails this cast; the tag is stored before the views
		// change.
		State state = (State)newState;
		container.setTag(newState);
		
		switch (state) {
		case NONE:
			mButtonSpeedUpCostContainer.setVisibility(View.GONE);
			mButtonSpeedUpCostValue.setVisibility(View.GONE);
			mButtonSpeedUpUnlockOptions.setVisibility(View.GONE);
			mButtonSpeedUpUnlockClose.setVisibility(View.GONE);
			mButtonSpeedUpUnlockBuy.setVisibility(View.GONE);
			mButtonSpeedUpSign.setVisibility(View.VISIBLE);
			// In the NONE face the lock shows only while the item is unowned, so it disappears the
			// next time NONE is applied after a purchase.
			mButtonSpeedUpLock.setVisibility(mStoreItemSpeedUp.isOwned() ? View.GONE : View.VISIBLE);
			break;
		case BUY:
			mButtonSpeedUpCostContainer.setVisibility(View.VISIBLE);
			mButtonSpeedUpCostValue.setVisibility(View.VISIBLE);
			mButtonSpeedUpUnlockOptions.setVisibility(View.VISIBLE);
			mButtonSpeedUpUnlockClose.setVisibility(View.VISIBLE);
			mButtonSpeedUpUnlockBuy.setVisibility(View.VISIBLE);
			mButtonSpeedUpSign.setVisibility(View.GONE);
			mButtonSpeedUpLock.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
}
