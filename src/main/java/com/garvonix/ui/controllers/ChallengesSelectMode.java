/*
 * Shows the daily challenges menu as a three-row list: a countdown to the next day's challenges,
 * four time-race options and four sprint options. createScreen builds the list with empty header
 * and footer spacers for the top and bottom bars, then parks it one screen height below. The show
 * and hide animators slide it in and out. For each option, the adapter builds a game seeded for
 * today, merges any saved game for the same publish day, colors the button and stores the game in
 * the button's tag. A click hands that game to the load screen and switches screens. A Handler
 * started by the timer row refreshes the countdown until onDestroy stops it.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.garvonix.server.PublishGameTask;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.AutoSokobanBoardBuilder;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameFactory;
import com.garvonix.garvonix.engine.SokobanGameSprint;
import com.garvonix.garvonix.engine.SokobanGameTimeRace;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.garvonix.utils.DateUtils;
import com.garvonix.garvonix.utils.StringUtils;
import com.garvonix.ui.consts.Constants;
import com.garvonix.ui.utils.ListUtils;
import com.garvonix.utils.GameTime;

public class ChallengesSelectMode extends ScreenController{
	private static final String SCREEN_NAME = "ChallengesSelectMode";
	
	private ListView mList;
	private ChallengesSelectModeListAdapter mAdapter;
	/**
	 * Created lazily by the first timer-row bind and set back to null in onDestroy. The countdown
	 * runnable re-posts itself only while this is non-null, so clearing it ends the loop.
	 */
	public Handler mHandler;
	public Runnable mUIUpdate;
	private SokobanPlayer mPlayer;
	/**
	 * One-shot flag consumed and reset by the next createHideAnimation call.
	 */
	private boolean mDisableHidAnimation = false;
	/**
	 * Milliseconds between countdown refreshes.
	 */
	private int mUpdateInterval = 1000;
	
	/**
	 * Called from onClick just before switching to the load screen, so that only the next hide
	 * animation is delayed.
	 */
	public void disableHideAnimaiton() {
		mDisableHidAnimation  = true;
	}
	
	@Override
	protected String getScreenName() {
		return SCREEN_NAME;
	};
	
	@Override
	protected View createScreen(FrameLayout screen) {
		// Used as the list's starting translation, so the list starts fully below the visible area
		// until the show animation runs.
		float screenHeight = GameContextProvider.GameActivity.GamePlatformInfo.getScreenHeight();
		Context context = screen.getContext();
		Resources resources = context.getResources();
		int barPadding = resources.getDimensionPixelSize(R.dimen.campaign_select_mode_bar_padding);
		int itemPadding = resources.getDimensionPixelSize(R.dimen.campaign_select_mode_item_padding);
		mList = ListUtils.getBouncListView(context, itemPadding);
		mAdapter = new ChallengesSelectModeListAdapter(LayoutInflater.from(context));		
		// Read once when the screen is created; the time-race row uses this player's hero box
		// image on every bind.
		mPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();

		// header
		int headerSpace = resources.getDimensionPixelSize(R.dimen.top_bar_height) + barPadding;
		// The header is a blank view whose height is the top bar height plus bar padding, so the
		// first real row is not covered by the top bar.
		View emptyHeader = new View(context);
		emptyHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerSpace));
		mList.addHeaderView(emptyHeader);
		// footer
		int footerSpace = resources.getDimensionPixelSize(R.dimen.bottom_bar_height) + barPadding;
		// The footer reserves the bottom bar height plus padding in the same way.
		View emptyFooter = new View(context);
		emptyFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerSpace));		
		mList.addFooterView(emptyFooter);	
		
		// data
		mList.setAdapter(mAdapter);
		
		// createShowAnimation animates this back to 0.
		mList.setTranslationY(screenHeight);
		return mList;
	}
	
	@Override
	protected int getScreenIndex() {
		return SCREEN_INDEX_NORMAL;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LayoutController layoutController = SharedObjects.getLayoutController();
		layoutController.getTopBar().stopGameMode();
		layoutController.getBottomBarController().show();
	}
	
	@Override
	protected Animator createShowAnimation() {
		int duration = Constants.Animation.SCREEN_SWITCH_DURATION;
		// With an example switch duration of 500 ms, the slide starts at 400 ms and lasts 300 ms,
		// ending at 700 ms.
		int startDelay = duration - 100;
		int slideDuration = duration - 200;
		ObjectAnimator showAnimator = ObjectAnimator.ofFloat(mList, "translationY", 0);
		showAnimator.setInterpolator(InterpolatorsPool.AccelerateDecelerateInterpolator);
		showAnimator.setStartDelay(startDelay);
		showAnimator.setDuration(slideDuration);
		return showAnimator;
	}
	
	@Override
	protected Animator createHideAnimation() {
		float screenHeight = GameContextProvider.GameActivity.GamePlatformInfo.getScreenHeight();
		int duration = Constants.Animation.SCREEN_SWITCH_DURATION;
		// Normally the slide starts at 50 ms and lasts duration minus 50, so it ends exactly when
		// the switch does.
		int startDelay = 50;
		int slideDuration = duration - startDelay;

		// when disabled once, the slide starts only after the screen switch
		if (mDisableHidAnimation) {
			mDisableHidAnimation = false;
			// With a 500 ms duration, the delayed slide runs from 500 ms to 950 ms.
			startDelay = duration;
		}
		
		ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(mList, "translationY", screenHeight);
		hideAnimator.setInterpolator(InterpolatorsPool.DecelerateInterpolator);
		hideAnimator.setStartDelay(startDelay);
		hideAnimator.setDuration(slideDuration);
		
		return hideAnimator;
	}
	
	@Override
	public ScreenController getParentScreen() {
		return SharedObjects.getLayoutController().getMainMenuScreen();
	}
	
	@Override
	public boolean needGameTime() {
		// The countdown and every challenge seed are computed from the server game time.
		return true;
	}
	
	private GameTime getGameTime() {
		return SharedObjects.getGameServer().getGameTime();
	}
	
	@Override
	protected void refreshScreen() {
		// do nothing
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Rebinds all three rows, so saved progress, button colors and publishing are re-evaluated
		// each time the screen starts.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Removing the pending callback and clearing mHandler stops the countdown; the next
		// timer-row bind will then start a new loop.
		if (mHandler != null) {
			if (mUIUpdate != null) {
				mHandler.removeCallbacks(mUIUpdate);
				mUIUpdate = null;
			}
			mHandler = null;
		}
	}
	
	/**
	 * A fixed three-row adapter in which each row has its own view type equal to its position, so
	 * a recycled convertView always has the layout that row expects.
	 */
	private class ChallengesSelectModeListAdapter extends BaseAdapter implements View.OnClickListener {

		private static final int TYPE_TIME_TO_NEW_DAY = 0;
		private static final int TYPE_TIME_RACE = 1;
		private static final int TYPE_SPRINT = 2;
		private LayoutInflater mInflater;
		/**
		 * Serves both as the row count and as the number of view types.
		 */
		private static final int TOTAL = 3;
		
		public ChallengesSelectModeListAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}
		@Override
		public int getCount() {
			return TOTAL;
		}
		@Override
		public int getViewTypeCount() {
			return TOTAL;
		}
		
		@Override
		public int getItemViewType(int i) {
			return i;
		}
		@Override
		public Object getItem(int position) {
			// No item objects are kept; each option's game lives in its button's tag instead.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("RtlHardcoded")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view =  null;
			// Header and footer views are handled by the ListView, so the positions here are only
			// 0 to 2.
			switch (position) {
			case TYPE_TIME_TO_NEW_DAY:
				view = getTimerView(convertView, parent);				
				break;
			case TYPE_TIME_RACE:
				view = getTimeRaceView(convertView, parent);				
				break;
			case TYPE_SPRINT:
				view = getSprintView(convertView, parent);				
				break;
			}
			
			return view;
		}
		
		private View getTimerView(View convertView, ViewGroup parent) {

			TimerViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.challange_mode_time, parent, false);
				
				holder = new TimerViewHolder();
				holder.helpButton = convertView.findViewById(R.id.timer_help_button);
				AnimationUtils.setupOnClickAnimation(holder.helpButton, 1.2f);
				holder.helpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LayoutController layoutController = SharedObjects.getLayoutController();
						AlertWindow alertWindow = layoutController.getAlertWindow();
						alertWindow.setTitle(R.string.menu_daily_challenges_countdown_alert_title_string);
						// The message embeds the local time-zone difference, derived from game
						// time and formatted as a full clock string.
						String message = getActivity().getResources().getString(
								R.string.menu_daily_challenges_countdown_alert_content_string,
								StringUtils.formatFullClockMillisString(DateUtils.getLocalTimeZoneDifference(getGameTime())));
						alertWindow.setMessage(message);
						alertWindow.setShowCancel(false);
						alertWindow.setShowAccept(true);
						layoutController.openWindow(alertWindow);						
					}
				});
				holder.timer = (TextView)convertView.findViewById(R.id.timer);
				convertView.setTag(holder);
			} else {
				holder = (TimerViewHolder)convertView.getTag();
			}
			
			// init the updates
			if (mHandler == null) {
				mHandler = new Handler();
				
				final TimerViewHolder holderFinal = holder;
				mUIUpdate = new Runnable() {
					@Override
					public void run() {
						updateCountdown(holderFinal);
						if (mHandler != null) {
							// Re-posting at the end of each run repeats the update every
							// mUpdateInterval ms.
							mHandler.postDelayed(mUIUpdate, mUpdateInterval);
						}
					}
				};
				
				mHandler.post(mUIUpdate);
			}
			
			// update start
			updateCountdown(holder);
			return convertView;
		}
		
		private void updateCountdown(TimerViewHolder holder) {
			if (holder != null) {
				// Shows the remaining time until new challenges, computed from the current game
				// time.
				holder.timer.setText(StringUtils.formatFullClockMillisString(SokobanGameChallange.getNewChallengesCountdown(getGameTime())));
			}
		}
		
		//timer view
		private class TimerViewHolder {
			public TextView timer;
			public View helpButton;
		}
		
		/**
		 * The four options box2 to box5 correspond to boards with two to five boxes.
		 */
		private View getTimeRaceView(View convertView, ViewGroup parent) {
			
			TimeRaceViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.challange_mode_time_race, parent, false);
				
				holder = new TimeRaceViewHolder();
				holder.helpButton = convertView.findViewById(R.id.box_image);
				AnimationUtils.setupOnClickAnimation(holder.helpButton, 1.2f);
				holder.helpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LayoutController layoutController = SharedObjects.getLayoutController();
						AlertWindow alertWindow = layoutController.getAlertWindow();
						alertWindow.setTitle(R.string.game_time_race);
						alertWindow.setMessage(R.string.game_time_race_description);
						alertWindow.setShowCancel(false);
						alertWindow.setShowAccept(true);
						layoutController.openWindow(alertWindow);						
					}
				});
				holder.box2 = convertView.findViewById(R.id.box2);
				AnimationUtils.setupOnClickAnimation(holder.box2, 1.2f);
				holder.box3 = convertView.findViewById(R.id.box3);
				AnimationUtils.setupOnClickAnimation(holder.box3, 1.2f);
				holder.box4 = convertView.findViewById(R.id.box4);
				AnimationUtils.setupOnClickAnimation(holder.box4, 1.2f);
				holder.box5 = convertView.findViewById(R.id.box5);
				AnimationUtils.setupOnClickAnimation(holder.box5, 1.2f);
				
				holder.box2Icon = (ImageView)convertView.findViewById(R.id.box2_icon);
				holder.box3Icon = (ImageView)convertView.findViewById(R.id.box3_icon);
				holder.box4Icon = (ImageView)convertView.findViewById(R.id.box4_icon);
				holder.box5Icon = (ImageView)convertView.findViewById(R.id.box5_icon);
				convertView.setTag(holder);
			} else {
				holder = (TimeRaceViewHolder)convertView.getTag();				
			}
			 
			// The icons are set on every bind, not just at inflation, so a recycled view shows the
			// current hero's box.
			holder.box2Icon.setImageResource(mPlayer.getHero().getBoxImage());
			holder.box3Icon.setImageResource(mPlayer.getHero().getBoxImage());
			holder.box4Icon.setImageResource(mPlayer.getHero().getBoxImage());
			holder.box5Icon.setImageResource(mPlayer.getHero().getBoxImage());
			// Fresh game objects are built on every bind; initializeOption replaces them with
			// saved state when it exists.
			initializeOption(createNewTimeRaceGame(AutoSokobanBoardBuilder.Properties.TWO), holder.box2);
			initializeOption(createNewTimeRaceGame(AutoSokobanBoardBuilder.Properties.THREE), holder.box3);
			initializeOption(createNewTimeRaceGame(AutoSokobanBoardBuilder.Properties.FOUR), holder.box4);
			initializeOption(createNewTimeRaceGame(AutoSokobanBoardBuilder.Properties.FIVE), holder.box5);
			
			return convertView;
		}
		
		private SokobanGameChallange createNewTimeRaceGame(AutoSokobanBoardBuilder.Properties properties) {
			// Each option gets a new time race with its box count, seeded for today.
			SokobanGameChallange game = new SokobanGameTimeRace(getGameTime());
			game.setGameProperties(properties);
			game.setStartSeedToday();
			return game;
		}

		private class TimeRaceViewHolder {
			public View helpButton;
			public View box2;		
			public View box3;		
			public View box4;		
			public View box5;
			public ImageView box2Icon;
			public ImageView box3Icon;		
			public ImageView box4Icon;		
			public ImageView box5Icon;
		}

		/**
		 * Reuses the box2 to box5 view ids for the 5, 10, 20 and 40 minute options.
		 */
		private View getSprintView(View convertView, ViewGroup parent) {
			
			SprintViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.challange_mode_sprint, parent, false);
				
				holder = new SprintViewHolder();
				holder.helpButton = convertView.findViewById(R.id.box_image);
				AnimationUtils.setupOnClickAnimation(holder.helpButton, 1.2f);
				holder.helpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LayoutController layoutController = SharedObjects.getLayoutController();
						AlertWindow alertWindow = layoutController.getAlertWindow();
						alertWindow.setTitle(R.string.game_sprint);
						alertWindow.setMessage(R.string.game_sprint_description);
						alertWindow.setShowCancel(false);
						alertWindow.setShowAccept(true);
						layoutController.openWindow(alertWindow);						
					}
				});
				holder.time5 = convertView.findViewById(R.id.box2);
				AnimationUtils.setupOnClickAnimation(holder.time5, 1.2f);
				holder.time10 = convertView.findViewById(R.id.box3);
				AnimationUtils.setupOnClickAnimation(holder.time10, 1.2f);
				holder.time20 = convertView.findViewById(R.id.box4);
				AnimationUtils.setupOnClickAnimation(holder.time20, 1.2f);
				holder.time40 = convertView.findViewById(R.id.box5);
				AnimationUtils.setupOnClickAnimation(holder.time40, 1.2f);
				convertView.setTag(holder);
			} else {
				holder = (SprintViewHolder)convertView.getTag();				
			}

			initializeOption(createNewSprintGame(5), holder.time5);
			initializeOption(createNewSprintGame(10), holder.time10);
			initializeOption(createNewSprintGame(20), holder.time20);
			initializeOption(createNewSprintGame(40), holder.time40);
			
			return convertView;
		}
		
		private class SprintViewHolder {
			public View helpButton;
			public View time5;		
			public View time10;		
			public View time20;		
			public View time40;
		}


		@Override
		public void onClick(View v) {
			SokobanGameChallange game = (SokobanGameChallange)v.getTag();
			
			LayoutController layoutController = SharedObjects.getLayoutController(); 
			LoadScreen loadScreen = layoutController.getLoadScreen();
			SharedObjects.setCurrentGame(game);
			loadScreen.setGame(game);
			
			// Delays this screen's slide-out until after the switch to the load screen.
			disableHideAnimaiton();
			layoutController.switchScreens(ChallengesSelectMode.this, loadScreen.setSourceScreen(ChallengesSelectMode.this));
		}
		
		/**
		 * Maps a time-race option id to its box-count property; any other id yields null.
		 */
		private AutoSokobanBoardBuilder.Properties getTimeRaceProperties(int id) {
			AutoSokobanBoardBuilder.Properties p = null;
			switch (id) {
			case R.id.box2:
				p = AutoSokobanBoardBuilder.Properties.TWO;
				break;
			case R.id.box3:
				p = AutoSokobanBoardBuilder.Properties.THREE;
				break;
			case R.id.box4:
				p = AutoSokobanBoardBuilder.Properties.FOUR;
				break;
			case R.id.box5:
				p = AutoSokobanBoardBuilder.Properties.FIVE;
				break;
			}
			return p;
		}

		private SokobanGameChallange createNewSprintGame(int timeLimitMinutes) {
			SokobanGameChallange game = new SokobanGameSprint(getGameTime());
			game.setGameProperties(null);
			// Converts minutes to milliseconds; for example, 5 becomes 5 * 60 * 1000 = 300000.
			game.setTimeLimit(timeLimitMinutes * 60 * 1000);
			game.setStartSeedToday();
			return game;
		}
		
		/**
		 * Compares the fresh game against the saved one from shared preferences. A saved game only
		 * counts if its publish day matches the fresh game's. An unfinished saved game becomes the
		 * game to launch, so play resumes. A completed saved game only passes its state to the
		 * fresh game, and the saved game drives the button color.
		 */
		protected void initializeOption(SokobanGameChallange game, View option) {
			
			SokobanGameChallange savedGame = SokobanGameFactory.getGame(game, SharedObjects.getSharedPreference());
			SokobanGameChallange gameToDisplay = game;
			option.setBackgroundResource(R.drawable.button_green_off);
			
			if (savedGame.getGameDayForPublish() == game.getGameDayForPublish()) {
				gameToDisplay = savedGame;
				if (!savedGame.isGameCompleted()) {
					game = savedGame;
				} else {
					game.setGameState(savedGame.getGameState());
				}
			}
			
			// completed games are shown in green color, games in progress (state 1) in orange.
			if (gameToDisplay.isGameCompleted()) {
				
				//publish
				final PublishGameTask task = new PublishGameTask();
				task.execute(gameToDisplay);
				option.setBackgroundResource(R.drawable.button_green);
				
			} else if (gameToDisplay.getGameState() == SokobanGameChallange.GAME_STATE_STARTED) {
				option.setBackgroundResource(R.drawable.button_orange);
			} else {
				option.setBackgroundResource(R.drawable.button_green_off);
			}
			
			// onClick reads this tag to find the game to load.
			option.setTag(game);
			option.setOnClickListener(this);
		}
	}
}
