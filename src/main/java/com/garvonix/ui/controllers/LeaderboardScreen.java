/*
 * Shows a leaderboard for one of several game modes and lets the player switch the mode, the board
 * size or time limit, and the day. Tapping the title box opens an animated type menu. Picking an
 * entry stores the requested type, and when the close animation ends, refreshScreen builds the
 * game object for that type and hands it to the LeaderboardView. The two spinners feed the same
 * refresh through onItemSelected. State is kept as pairs of current and new values: refreshScreen
 * acts only when a new value differs from its current one, then copies new into current. Calling
 * setGame pins the next refresh to that game's results.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.tordevia.braingames.android.utils.SimpleAnimatorListener;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.AutoSokobanBoardBuilder.Properties;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameGems;
import com.garvonix.garvonix.engine.SokobanGameSprint;
import com.garvonix.garvonix.engine.SokobanGameTimeRace;
import com.garvonix.garvonix.engine.SokobanGameTrophies;
import com.garvonix.garvonix.utils.DateUtils;
import com.garvonix.ui.view.LeaderboardView;
import com.garvonix.utils.GameTime;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScreen extends WindowController implements OnItemSelectedListener {
	
	/**
	 * NONE is the current type before the first refresh and after onDestroy, so the next refresh
	 * always sees a change to the requested type. FIXED is reached only through setGame.
	 */
	private static final int LEADERBOARD_TYPE_NONE = 0;
	private static final int LEADERBOARD_TYPE_GEMS = 1;
	private static final int LEADERBOARD_TYPE_TROPHIES = 2;
	private static final int LEADERBOARD_TYPE_TIME_RACE = 3;
	private static final int LEADERBOARD_TYPE_SPRINT = 4;
	private static final int LEADERBOARD_TYPE_FIXED = 5;
	
	private static final String SCREEN_NAME = "LeaderboardScreen";
	
	private View mTitleBox;
	private TextView mTitleText;
	private ImageView mTitleImage;
	
	private LeaderboardView mLeaderboardView;
	private Spinner mLeaderboardGameProperties;
	private Spinner mLeaderboardGameDay;
	private ViewGroup mSelectTypeMenu;
	private View mSelectTypeMenuTouchScreen;
	
	/**
	 * The current values describe what is on screen. The new values are requested by the menu and
	 * the spinners, and refreshScreen copies them into the current ones.
	 */
	private int mCurrentType = LEADERBOARD_TYPE_NONE;
	private int mNewType = LEADERBOARD_TYPE_GEMS;
	private int mCurrentPropertiesSelection;
	private int mNewPropertiesSelection;
	private int mCurrentStartSeedSelection;
	private int mNewStartSeedSelection;
	/**
	 * mStartDay and mStartSeed come from the default time race game for today. They anchor the day
	 * spinner, whose position 0 is today.
	 */
	private int mStartDay;
	private SokobanGameChallange mGame;
	private long mStartSeed;
	
	@Override
	public boolean needGameTime() {
		return true;
	}

	/**
	 * Fetched from the game server on each call, not cached.
	 */
	public GameTime getGameTime() {		
		GameTime gameTime = SharedObjects.getGameServer().getGameTime();
		return gameTime;
	}
	
	@Override
	protected View createWindow(FrameLayout layoutContainer, LayoutInflater layoutInflater) {
		
		ViewGroup viewContainer = (ViewGroup) layoutInflater.inflate(R.layout.leaderboard_screen, layoutContainer, false);
		// The default game is built only when none is set, to read today's publish day and start
		// seed. Every refresh that acts replaces mGame afterwards.
		if(mGame == null) {
			mGame = new SokobanGameTimeRace(getGameTime());
			mGame.setGameProperties(Properties.TWO);
			mGame.setStartSeedToday();
			mStartDay = mGame.getGameDayForPublish();
			mStartSeed = mGame.getStartSeed();
		}		
		mTitleBox = viewContainer.findViewById(R.id.box_title);
		AnimationUtils.setupOnClickAnimation(mTitleBox, 1.08f);		
		mTitleBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openSelectTypeMenu();
			}
		});
		mTitleImage = (ImageView) viewContainer.findViewById(R.id.box_title_image);
		mTitleText = (TextView)viewContainer.findViewById(R.id.box_title_text);
		
		mLeaderboardGameProperties = (Spinner)viewContainer.findViewById(R.id.leaderboard_game_properties);
		AnimationUtils.setupOnClickAnimation(mLeaderboardGameProperties, 1.1f);
		mLeaderboardGameDay = (Spinner)viewContainer.findViewById(R.id.leaderboard_game_day);
		AnimationUtils.setupOnClickAnimation(mLeaderboardGameDay, 1.1f);
		
		mLeaderboardView = (LeaderboardView) viewContainer.findViewById(R.id.leaderboard_view);
		
		return viewContainer;
	}
	
	/**
	 * Steps back one day per spinner position from today's seed. Position 2 gives mStartSeed minus
	 * two days in milliseconds, which matches the label "Day mStartDay-2".
	 */
	private long getLeaderboardStartSeed() {
		int value = mLeaderboardGameDay.getSelectedItemPosition();
		return mStartSeed - value * DateUtils.getDayInMilliseconds();
	}
	
	/**
	 * Maps sprint spinner positions 0 to 3 to 5, 10, 20 and 40 minutes in milliseconds, in step
	 * with the labels set in setGamePropertiesSpinner. Any other position leaves 0.
	 */
	private long getLeaderboardTimeLimit() {
		int value = mLeaderboardGameProperties.getSelectedItemPosition();
		long timeLimit = 0;
		switch(value) {
		case 0:
			timeLimit = 300000L;
			break;
		case 1:
			timeLimit = 600000L;
			break;
		case 2:
			timeLimit = 1200000L;
			break;
		case 3:
			timeLimit = 2400000L;
			break;
		}
		return timeLimit;
	}
	
	/**
	 * Rebuilds the first spinner's entries for the given type. Gems, trophies and fixed get an
	 * empty list. Each new adapter also re-registers this screen as the listener.
	 */
	private void setGamePropertiesSpinner(int gameType) {
		List<String> list = new ArrayList<String>();
		switch(gameType) {
		case LEADERBOARD_TYPE_NONE:
			list.add("none");
			break;
		case LEADERBOARD_TYPE_TIME_RACE:
			list.add("2 boxes");
			list.add("3 boxes");
			list.add("4 boxes");
			list.add("5 boxes");
			break;
		case LEADERBOARD_TYPE_SPRINT:
			list.add("5 min");
			list.add("10 min");
			list.add("20 min");
			list.add("40 min");
			break;
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, list);
		dataAdapter.setDropDownViewResource(R.layout.drop_down_list_item);
		mLeaderboardGameProperties.setAdapter(dataAdapter);
		mLeaderboardGameProperties.setOnItemSelectedListener(this);
	}
	
	private void setGameDaySpinner() {
		List<String> list = new ArrayList<String>();
		// Labels run down from the current day to Day 1, so a list position equals the number of
		// days back from today. With mStartDay of 0 or less the list is empty.
		for (int i = mStartDay; i > 0; i--) {
			list.add("Day " + i);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, list);
		dataAdapter.setDropDownViewResource(R.layout.drop_down_list_item);
		mLeaderboardGameDay.setAdapter(dataAdapter);
		mLeaderboardGameDay.setOnItemSelectedListener(this);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Both spinners share this listener, so both positions are read whichever one fired. The
		// refresh is skipped when neither position differs from what is shown.
		mNewPropertiesSelection = mLeaderboardGameProperties.getSelectedItemPosition();
		mNewStartSeedSelection = mLeaderboardGameDay.getSelectedItemPosition();
		if((mCurrentPropertiesSelection != mNewPropertiesSelection) || (mCurrentStartSeedSelection != mNewStartSeedSelection)) {
			refreshScreen();
		}
	}
	
	/**
	 * Spinner positions 0 to 3 stand for 2 to 5 boxes, matching the time race labels. Anything
	 * else falls back to TWO.
	 */
	private Properties getLeaderboardProperties() {		
		int value = mLeaderboardGameProperties.getSelectedItemPosition();
		Properties properties;
		switch(value) {
		case 0:
			properties = Properties.TWO;
			break;
		case 1:
			properties = Properties.THREE;
			break;
		case 2:
			properties = Properties.FOUR;
			break;
		case 3:
			properties = Properties.FIVE;
			break;
		default:
			properties = Properties.TWO;
			break;
		}
		return properties;
	}
	
	protected void openSelectTypeMenu() {
		ViewGroup viewContainer = (ViewGroup) getViewContainer();
		// The menu views are looked up and wired only on the first open. onDestroy clears
		// mSelectTypeMenu, so a new window's views are looked up again.
		if (mSelectTypeMenu == null) {
			mSelectTypeMenu = (ViewGroup) viewContainer.findViewById(R.id.select_list_type);
			// A pivot at the top left makes the menu grow out of that corner.
			mSelectTypeMenu.setPivotX(0);
			mSelectTypeMenu.setPivotY(0);
			// This full-screen view catches taps outside the menu and closes it with no delay.
			mSelectTypeMenuTouchScreen = viewContainer.findViewById(R.id.select_list_touch_screen);
			mSelectTypeMenuTouchScreen.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeSelectTypeMenu(0);
				}
			});
			View selectTypeGems = viewContainer.findViewById(R.id.select_list_type_gems);
			setupSelectTypeButton(selectTypeGems, LEADERBOARD_TYPE_GEMS);
			View selectTypeTrophies = viewContainer.findViewById(R.id.select_list_type_trophies);
			setupSelectTypeButton(selectTypeTrophies, LEADERBOARD_TYPE_TROPHIES);
			View selectTypeTimeRace = viewContainer.findViewById(R.id.select_list_type_time_race);
			setupSelectTypeButton(selectTypeTimeRace, LEADERBOARD_TYPE_TIME_RACE);
			View selectTypeSprint = viewContainer.findViewById(R.id.select_list_type_sprint);
			setupSelectTypeButton(selectTypeSprint, LEADERBOARD_TYPE_SPRINT);
		}
		// The menu starts collapsed, so the overshoot animation scales it up to full size after a
		// 150 ms delay.
		mSelectTypeMenu.setScaleX(0);
		mSelectTypeMenu.setScaleY(0);
		mSelectTypeMenu.setVisibility(View.VISIBLE);
		mSelectTypeMenuTouchScreen.setVisibility(View.VISIBLE);
		ObjectAnimator scaleInX = ObjectAnimator.ofFloat(mSelectTypeMenu, "scaleX", 1);
		ObjectAnimator scaleInY = ObjectAnimator.ofFloat(mSelectTypeMenu, "scaleY", 1);
		AnimatorSet animation = new AnimatorSet();
		animation.playTogether(scaleInY, scaleInX);
		animation.setInterpolator(InterpolatorsPool.OvershootInterpolator);
		animation.setDuration(300);
		animation.setStartDelay(150);
		animation.start();
	}

	protected void closeSelectTypeMenu(int startDelay) {
		// The touch catcher is hidden at once, so it stops intercepting taps while the menu scales
		// away.
		mSelectTypeMenuTouchScreen.setVisibility(View.GONE);
		
		ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(mSelectTypeMenu, "scaleX", 0);
		ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(mSelectTypeMenu, "scaleY", 0);
		AnimatorSet animation = new AnimatorSet();
		animation.playTogether(scaleOutY, scaleOutX);
		animation.setInterpolator(InterpolatorsPool.AnticipateInterpolator);
		animation.setDuration(300);
		animation.setStartDelay(startDelay);
		animation.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The screen was destroyed before the menu closed.
				if (mSelectTypeMenu == null) {
					return;
				}
				mSelectTypeMenu.setVisibility(View.GONE);
				// Refreshing here, once the menu is gone, is what applies a type picked in the
				// menu. Closing by tapping outside also refreshes, but changes nothing when no
				// value differs.
				refreshScreen();
			}
		});
		animation.start();
	}

	private void setupSelectTypeButton(View button, Integer type) {
		// The tag carries the type, so one listener body serves every button.
		button.setTag(type);
		AnimationUtils.setupOnClickAnimation(button, 0.95f);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				mNewType = (Integer) v.getTag();
				// The new type takes effect in refreshScreen when this delayed close animation
				// ends.
				closeSelectTypeMenu(200);
			}
		});
	}

	@Override
	protected void refreshScreen() {
		// Runs only when the type or either spinner position changed, so repeated calls keep the
		// current game and view.
		if((mNewType != mCurrentType) || (mCurrentPropertiesSelection != mNewPropertiesSelection) || (mCurrentStartSeedSelection != mNewStartSeedSelection)) {
			
			SokobanGameChallange game = null;
			switch(mNewType) {
			case LEADERBOARD_TYPE_GEMS:
				mTitleText.setVisibility(View.GONE);
				mTitleImage.setImageResource(R.drawable.medal);
				mTitleImage.setVisibility(View.VISIBLE);
				mLeaderboardGameProperties.setVisibility(View.GONE);
				mLeaderboardGameDay.setVisibility(View.GONE);
				game = new SokobanGameGems();
				break;
			case LEADERBOARD_TYPE_TROPHIES:
				mTitleText.setVisibility(View.GONE);
				mTitleImage.setImageResource(R.drawable.trophy);
				mTitleImage.setVisibility(View.VISIBLE);
				mLeaderboardGameProperties.setVisibility(View.GONE);
				mLeaderboardGameDay.setVisibility(View.GONE);
				game = new SokobanGameTrophies();
				break;
			case LEADERBOARD_TYPE_TIME_RACE:
				mTitleImage.setVisibility(View.GONE);
				mTitleText.setText(R.string.game_time_race);
				mTitleText.setVisibility(View.VISIBLE);						
				mLeaderboardGameProperties.setVisibility(View.VISIBLE);
				mLeaderboardGameDay.setVisibility(View.VISIBLE);
				// The spinners are rebuilt only on a type change. A mere selection change skips
				// the rebuild, so the positions the player just chose stay.
				if(mCurrentType != mNewType) {
					setGamePropertiesSpinner(mNewType);
					setGameDaySpinner();					
					getViewContainer().invalidate();					
				}
				game = new SokobanGameTimeRace(getGameTime());
				game.setGameProperties(getLeaderboardProperties());
				game.setStartSeed(getLeaderboardStartSeed());
				break;
			case LEADERBOARD_TYPE_SPRINT:
				mTitleImage.setVisibility(View.GONE);
				mTitleText.setText(R.string.game_sprint);
				mTitleText.setVisibility(View.VISIBLE);			
				mLeaderboardGameProperties.setVisibility(View.VISIBLE);
				mLeaderboardGameDay.setVisibility(View.VISIBLE);
				if(mCurrentType != mNewType) {
					setGamePropertiesSpinner(mNewType);
					setGameDaySpinner();					
					getViewContainer().invalidate();					
				}
				// Sprint gets no game time and no box properties. It is set up only by the
				// spinner's time limit and the day's start seed.
				game = new SokobanGameSprint(null);
				game.setGameProperties(null);
				game.setTimeLimit(getLeaderboardTimeLimit());
				game.setStartSeed(getLeaderboardStartSeed());
				break;
			case LEADERBOARD_TYPE_FIXED:
				// A fixed game's results: the type can no longer be changed
				mTitleImage.setVisibility(View.GONE);
				mTitleText.setText("Results");
				mTitleText.setVisibility(View.VISIBLE);
				mTitleBox.setClickable(false);
				mTitleBox.setOnClickListener(null);
				mLeaderboardGameProperties.setVisibility(View.GONE);
				mLeaderboardGameDay.setVisibility(View.GONE);
				// Uses the game passed to setGame as it is.
				game = mGame;
			}
			// Copying new into current makes later calls do nothing until some value changes
			// again.
			mCurrentType = mNewType;
			mCurrentPropertiesSelection = mNewPropertiesSelection;
			mCurrentStartSeedSelection = mNewStartSeedSelection;
			mGame = game;
			mLeaderboardView.setGame(getGameTime(), mGame);			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mSelectTypeMenu = null;
		mNewType = LEADERBOARD_TYPE_GEMS;
		mGame = null;
		mCurrentType = LEADERBOARD_TYPE_NONE;
		if(mLeaderboardView != null) {
			mLeaderboardView.onDestroy();
			mLeaderboardView = null;
		}
	}

	@Override
	protected String getScreenName() {
		return SCREEN_NAME;
	}

	@Override
	public boolean onBackPressed() {
		boolean handled;
		if (getSourceScreen() != null) {
			LayoutController layoutController = SharedObjects.getLayoutController();
			layoutController.openWindow(getSourceScreen());
			handled = true;
		} else {
			handled = super.onBackPressed();
		}
		return handled;
	}

	/**
	 * The given game's results appear on the next refreshScreen under the Results title, with type
	 * switching turned off.
	 */
	public void setGame(SokobanGameChallange game) {
		mGame = game;
		mNewType = LEADERBOARD_TYPE_FIXED;
	}
}
