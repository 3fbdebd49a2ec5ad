/*
 * Lets the player choose a control mode: keys (0), swipe (1) or auto (2). Swipe and auto are store
 * items that must be owned before they can be chosen. Every tap goes through select, which either
 * saves the choice to SokobanSettings and highlights it, or flips an unowned item's button to its
 * BUY face. On that face, buy spends coins and selects the mode, or opens the get-coins window
 * with the shortfall. As an AnimationUtils.FlipView, each button keeps its face as a State in its
 * view tag.
 */
package com.garvonix.ui.controllers;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevia.braingames.android.utils.AnimationUtils;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.garvonix.model.SokobanSettings;
import com.garvonix.store.StoreItem;
import com.garvonix.store.StoreManager;

public class GameOptionControlsWindow extends WindowController    implements AnimationUtils.FlipView
{
	private static final String SCREEN_NAME = "GameOptions";

	/**
	 * Main
	 */
	private LinearLayout mButtonKeys;
	private LinearLayout mButtonSwipe;
	private ImageView mButtonSwipeLock;
	private ImageView mButtonAutoLock;
	private View mButtonSwipeSpace1;
	private View mButtonSwipeSpace2;
	private View mButtonSwipeCostContainer;
	private TextView mButtonSwipeCostValue;
	private ImageView mButtonSwipeImage;
	private View mButtonSwipeUnlockQuestion;
	private View mButtonSwipeUnlockOptions;
	private View mButtonSwipeUnlockClose;
	private View mButtonSwipeUnlockBuy;
	private LinearLayout mButtonAuto;
	private ImageView mButtonAutoImage;
	private View mButtonAutoCostContainer;
	private TextView mButtonAutoCostValue;
	private View mButtonAutoUnlockQuestion;
	private View mButtonAutoUnlockOptions;
	private View mButtonAutoUnlockClose;
	private View mButtonAutoUnlockBuy;
	private View mButtonAutoSpace2;
	/**
	 * Store items behind the swipe and auto modes; their ownership decides the lock icons and
	 * whether select saves a choice or shows the buy face.
	 */
	private StoreItem mStoreItemSwipe;
	private StoreItem mStoreItemMoveBox;
	/**
	 * Current player, fetched once when the window is built; its coin count is read again at every
	 * buy click.
	 */
	private SokobanPlayer mPlayer;

	@Override
	protected String getScreenName()
	{
		return SCREEN_NAME;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected View createWindow(FrameLayout parent, LayoutInflater inflater)
	{
		ViewGroup container = (ViewGroup) inflater.inflate(R.layout.game_options_controls, parent, false);

		// Set before initGameControls wires the buy listeners that read it.
		mPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();

		initGameControls(container);

		/**
		 * Init views states
		 */
		setViewState(mButtonSwipe, State.NONE);
		setViewState(mButtonAuto, State.NONE);

		return container;
	}

	/**
	 * Left empty: onResume rereads the saved selection and redraws the locks instead.
	 */
	@Override
	protected void refreshScreen()    {

	}


	/**
	 * Finds the views and listens on the clicks
	 */
	private void initGameControls(View container)   {
		// Looked up first because the price labels below are filled from these items.
		mStoreItemSwipe = SharedObjects.getStoreManager().getItem(StoreManager.StoreId.GAME_CONTROLS_SWIPE);
		mStoreItemMoveBox = SharedObjects.getStoreManager().getItem(StoreManager.StoreId.GAME_CONTROLS_BOX_MOVE);

		mButtonKeys = (LinearLayout)container.findViewById(R.id.activity_select_control_keys_button);
		mButtonSwipe = (LinearLayout)container.findViewById(R.id.activity_select_control_swipe_button);
		mButtonSwipeLock = (ImageView)container.findViewById(R.id.activity_select_control_swipe_locked);
		/**
		 * Unlock area
		 */
		mButtonSwipeSpace1 = container.findViewById(R.id.control_swipe_unlock_space1);
		mButtonSwipeCostContainer = container.findViewById(R.id.control_swipe_unlock_cost_container);
		mButtonSwipeCostValue = (TextView)container.findViewById(R.id.control_swipe_unlock_cost_value);
		mButtonSwipeUnlockQuestion = container.findViewById(R.id.control_swipe_unlock_quesiton);
		mButtonSwipeUnlockOptions = container.findViewById(R.id.control_swipe_unlock_options);
		mButtonSwipeUnlockClose = container.findViewById(R.id.control_swipe_unlock_option_close);
		mButtonSwipeUnlockBuy = container.findViewById(R.id.control_swipe_unlock_option_buy);
		mButtonSwipeSpace2 = container.findViewById(R.id.control_swipe_unlock_space2);
		mButtonSwipeImage = (ImageView)container.findViewById(R.id.control_swipe_image);

		// The price text is set once, when the window is built.
		mButtonSwipeCostValue.setText(String.valueOf(mStoreItemSwipe.getPrice()));
		AnimationUtils.setupOnClickAnimation(mButtonSwipeUnlockClose, 1.2f);
		mButtonSwipeUnlockClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				AnimationUtils.flipTo(GameOptionControlsWindow.this, mButtonSwipe, State.NONE);
			}
		});
		AnimationUtils.setupOnClickAnimation(mButtonSwipeUnlockBuy, 1.2f);
		mButtonSwipeUnlockBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Shortfall is price minus coins. For a price of 50 and 30 coins it is 20, which
				// is passed to the get-coins window. With 80 coins it is -30, and the purchase
				// goes ahead. Exactly enough coins gives 0, which also buys.
				int coins = mStoreItemSwipe.getPrice() - mPlayer.getCoins();
				if (coins > 0) {
					/**
					 * BUY: not enough coins, open 'Get coins' window
					 */
					LayoutController controller = SharedObjects.getLayoutController();
					GetCoinsScreen getCoins = controller.getGetCoinsScreen();
					getCoins.setNeedCoins(GameOptionControlsWindow.this, coins);
					controller.openWindow(getCoins);
				}
				else {
					/**
					 * have coins, purchase the item
					 */
					if (mStoreItemSwipe.buy()) {
						/**
						 * success, select it
						 */
						select(1);
						// select(1) runs first: the item is now owned, so select saves the choice
						// instead of flipping, and this flip returns the button to its normal
						// face. If buy() returns false, nothing changes and the buy face stays
						// open.
						AnimationUtils.flipTo(GameOptionControlsWindow.this, mButtonSwipe, State.NONE);
					}
				}
			}
		});

		/**
		 * Setup auto button
		 */
		mButtonAuto = (LinearLayout)container.findViewById(R.id.activity_select_control_auto_button);
		mButtonAutoImage = (ImageView)container.findViewById(R.id.activity_select_control_auto_image);
		mButtonAutoLock = (ImageView)container.findViewById(R.id.activity_select_control_auto_locked);
		/**
		 * Unlock area
		 */
		mButtonAutoCostContainer = container.findViewById(R.id.control_auto_unlock_cost_container);
		mButtonAutoCostValue = (TextView)container.findViewById(R.id.control_auto_unlock_cost_value);
		mButtonAutoUnlockQuestion = container.findViewById(R.id.control_auto_unlock_quesiton);
		mButtonAutoUnlockOptions = container.findViewById(R.id.control_auto_unlock_options);
		mButtonAutoUnlockClose = container.findViewById(R.id.control_auto_unlock_option_close);
		mButtonAutoUnlockBuy = container.findViewById(R.id.control_auto_unlock_option_buy);
		mButtonAutoSpace2 = container.findViewById(R.id.control_auto_unlock_space2);

		mButtonAutoCostValue.setText(String.valueOf(mStoreItemMoveBox.getPrice()));
		AnimationUtils.setupOnClickAnimation(mButtonAutoUnlockClose, 1.2f);
		mButtonAutoUnlockClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				AnimationUtils.flipTo(GameOptionControlsWindow.this, mButtonAuto, State.NONE);
			}
		});
		AnimationUtils.setupOnClickAnimation(mButtonAutoUnlockBuy, 1.2f);
		mButtonAutoUnlockBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Same shortfall rule as the swipe buy button, against the auto item's price.
				int coins = mStoreItemMoveBox.getPrice() - mPlayer.getCoins();
				if (coins > 0) {
					/**
					 * BUY: not enough coins, open 'Get coins' window
					 */
					LayoutController controller = SharedObjects.getLayoutController();
					GetCoinsScreen getCoins = controller.getGetCoinsScreen();
					getCoins.setNeedCoins(GameOptionControlsWindow.this, coins);
					controller.openWindow(getCoins);
				}
				else {
					/**
					 * have coins, purchase the item
					 */
					if (mStoreItemMoveBox.buy()) {
						/**
						 * success, select it
						 */
						select(2);
						// Same order as for swipe: select saves mode 2 now that it is owned, then
						// the button flips back.
						AnimationUtils.flipTo(GameOptionControlsWindow.this, mButtonAuto, State.NONE);
					}
				}
			}
		});

		/**
		 * Set listeners
		 */

		/** Set the onClick listeners to activate the relevant component: 0 keys, 1 swipe, 2 auto */
		mButtonKeys.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Keys need no purchase, so select(0) always saves and highlights this mode.
				select(0);
			}
		});
		mButtonSwipe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)    {
				select(1);
			}
		});

		mButtonAuto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(2);
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		/**
		 * START ANIM
		 */
		((AnimationDrawable)mButtonAutoImage.getDrawable()).start();

		/** setup the current state of all the user options for the game controls mode */
		int selection = SokobanSettings.getSelectedControls();
		// The selection is reread from SokobanSettings each time the window resumes, and
		// updateUISelection also redraws the locks from the items' current ownership.
		updateUISelection(selection);
	}

	@Override
	public void onPause()
	{
		/**
		 * Stop ANIM
		 */
		((AnimationDrawable)mButtonAutoImage.getDrawable()).stop();
		// As in onResume, the auto image's drawable is cast to AnimationDrawable, so it must be
		// one; the animation is stopped before the superclass pause runs.
		super.onPause();
	}

	/**
	 * Entry point for every mode choice. For 1 and 2, an unowned item flips its button to BUY and
	 * returns without saving. Otherwise, including 0 and any other value, the choice is saved
	 * through SokobanSettings with the activity, and the buttons are redrawn.
	 */
	protected void select(int selection)
	{
		switch (selection) {
			/**
			 * SWIPE: may open 'buy this' view
			 */
			case 1:
				if (openBuyActivity(mStoreItemSwipe, State.BUY, mButtonSwipe)) {
					/** not owned, the buy view is shown */
					return;
				}
				break;
			/**
			 * MOVE BOX: may open 'buy this' view
			 */
			case 2:
				if (openBuyActivity(mStoreItemMoveBox, State.BUY, mButtonAuto)) {
					/** not owned, the buy view is shown */
					return;
				}
				break;
		}

		/**
		 * owned, save and update ui
		 */
		SokobanSettings.setControlsSelection(getActivity(), selection);
		updateUISelection(selection);
	}

	private boolean openBuyActivity(StoreItem storeItem, State state, View button)
	{
		// Returns true when the item is not owned, after starting the flip to the given state; an
		// owned item leaves the button untouched and returns false.
		boolean buyActivity = !storeItem.isOwned();
		if (buyActivity) {
			AnimationUtils.flipTo(GameOptionControlsWindow.this, button, state);
		}
		return buyActivity;
	}

	/**
	 * Refreshes the locks first, then highlights exactly one button for 0, 1 or 2; any value other
	 * than these and -1 leaves the highlights as they were.
	 */
	private void updateUISelection(int selection)
	{
		/**
		 * update locked items
		 */
		updateLockedItems();

		switch (selection) {
			case 0:
			case -1: /** -1 falls back to keys */
				mButtonKeys.setSelected(true);
				mButtonSwipe.setSelected(false);
				mButtonAuto.setSelected(false);

				break;
			case 1:
				mButtonKeys.setSelected(false);
				mButtonSwipe.setSelected(true);
				mButtonAuto.setSelected(false);

				break;
			case 2:
				mButtonKeys.setSelected(false);
				mButtonSwipe.setSelected(false);
				mButtonAuto.setSelected(true);

				break;
		}
	}

	/**
	 * Updates the locked/unlocked items
	 */
	private void updateLockedItems()   {
		// Each lock icon is hidden when its item is owned and shown otherwise.
		mButtonSwipeLock.setVisibility(mStoreItemSwipe.isOwned() ? View.GONE : View.VISIBLE);
		mButtonAutoLock.setVisibility(mStoreItemMoveBox.isOwned() ? View.GONE : View.VISIBLE);
	}

	@Override
	public Object getCurrentState(View view)
	{
		// Returns the State last stored by setViewState; createWindow stores NONE on both flip
		// buttons.
		return view.getTag();
	}

	@Override
	public void setViewState(View view, Object state)
	{
		// state must be a State, or the cast throws; views other than the two flip buttons are
		// ignored.
		State stateEnum = (State)state;
		// The tag is stored first so getCurrentState reports the new face. NONE shows the mode
		// image, plus the lock only if the item is unowned. BUY hides both and shows the cost, the
		// question and the close and buy options.
		if (view == mButtonSwipe) {
			mButtonSwipe.setTag(stateEnum);
			switch (stateEnum) {
				case NONE:
					if (mStoreItemSwipe.isOwned()) {
						mButtonSwipeLock.setVisibility(View.GONE);
					}
					else {
						mButtonSwipeLock.setVisibility(View.VISIBLE);
					}
					mButtonSwipeSpace1.setVisibility(View.GONE);
					mButtonSwipeCostContainer.setVisibility(View.GONE);
					mButtonSwipeCostValue.setVisibility(View.GONE);
					mButtonSwipeUnlockQuestion.setVisibility(View.GONE);
					mButtonSwipeUnlockOptions.setVisibility(View.GONE);
					mButtonSwipeUnlockClose.setVisibility(View.GONE);
					mButtonSwipeUnlockBuy.setVisibility(View.GONE);
					mButtonSwipeSpace2.setVisibility(View.GONE);
					mButtonSwipeImage.setVisibility(View.VISIBLE);
					break;
				case BUY:
					mButtonSwipeLock.setVisibility(View.GONE);
					mButtonSwipeSpace1.setVisibility(View.VISIBLE);
					mButtonSwipeCostContainer.setVisibility(View.VISIBLE);
					mButtonSwipeCostValue.setVisibility(View.VISIBLE);
					mButtonSwipeUnlockQuestion.setVisibility(View.VISIBLE);
					mButtonSwipeUnlockOptions.setVisibility(View.VISIBLE);
					mButtonSwipeUnlockClose.setVisibility(View.VISIBLE);
					mButtonSwipeUnlockBuy.setVisibility(View.VISIBLE);
					mButtonSwipeSpace2.setVisibility(View.VISIBLE);
					mButtonSwipeImage.setVisibility(View.GONE);
					break;
			}
		}
		else if (view == mButtonAuto) {
			mButtonAuto.setTag(stateEnum);
			switch (stateEnum) {
				case NONE:
					if (mStoreItemMoveBox.isOwned()) {
						mButtonAutoLock.setVisibility(View.GONE);
					}
					else {
						mButtonAutoLock.setVisibility(View.VISIBLE);
					}
					mButtonAutoCostContainer.setVisibility(View.GONE);
					mButtonAutoCostValue.setVisibility(View.GONE);
					mButtonAutoUnlockQuestion.setVisibility(View.GONE);
					mButtonAutoUnlockOptions.setVisibility(View.GONE);
					mButtonAutoUnlockClose.setVisibility(View.GONE);
					mButtonAutoUnlockBuy.setVisibility(View.GONE);
					mButtonAutoSpace2.setVisibility(View.GONE);
					mButtonAutoImage.setVisibility(View.VISIBLE);
					break;
				case BUY:
					mButtonAutoLock.setVisibility(View.GONE);
					mButtonAutoCostContainer.setVisibility(View.VISIBLE);
					mButtonAutoCostValue.setVisibility(View.VISIBLE);
					mButtonAutoUnlockQuestion.setVisibility(View.VISIBLE);
					mButtonAutoUnlockOptions.setVisibility(View.VISIBLE);
					mButtonAutoUnlockClose.setVisibility(View.VISIBLE);
					mButtonAutoUnlockBuy.setVisibility(View.VISIBLE);
					mButtonAutoSpace2.setVisibility(View.VISIBLE);
					mButtonAutoImage.setVisibility(View.GONE);
					break;
			}
		}
	}

	/**
	 * Faces of a flip button: NONE is the normal mode button, and BUY is the unlock offer with its
	 * price and close and buy options.
	 */
	private enum State
	{
		NONE, BUY
	}



}
