/*
 * Builds and drives the result screen shown after a Sokobanda game, branching on whether the
 * current game from SharedObjects is a campaign level or a challenge. Campaign levels get animated
 * stars, unlock messages, replay and next-level buttons, and are saved at once. Finished
 * challenges are published to the server through PublishGameResultHelper, which calls back
 * onPublishDone to award coins, save and show a leaderboard. If the player has no server account,
 * registration runs first via applyState after the entrance animation, and onActivityResult
 * resumes publishing. The mPublishDone flag decides whether back or menu may leave the screen.
 */
package com.garvonix.garvonix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.braingames.GameApplication;
import com.tordevia.braingames.GameScreenController;
import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.tordevia.braingames.android.utils.SimpleAnimatorListener;
import com.garvonix.lifecycle.controllers.FacebookServicesController;
import com.garvonix.savegame.SaveGameManager;
import com.garvonix.garvonix.engine.SokobanGame;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameLevel;
import com.garvonix.garvonix.model.SokobanHero;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.garvonix.utils.StringUtils;
import com.garvonix.ui.consts.Constants;
import com.garvonix.ui.controllers.LayoutController;
import com.garvonix.ui.controllers.LoadScreen;
import com.garvonix.ui.controllers.ScreenController;
import com.garvonix.ui.utils.Log;
import com.garvonix.ui.view.LeaderboardView;
import com.garvonix.utils.GameTime;

public class GameResultScreen extends ScreenController implements
        PublishGameResultHelper.PublishGameResultListener {

    /**
     * Request code for the registration activity, matched again in onActivityResult.
     */
    private final static int REGISTER_NEW_USER = 10;

    private static final String SCREEN_NAME = "Game Results";

    private static final String TAG = Log.makeTag(GameResultScreen.class);
	private ViewGroup mContentContainer;
	private ImageView mButtonBackToMenu;
	private TextView mButtonChallengeFriends;
	private SokobanGame mGame;
	private SokobanPlayer mPlayer;
	/**
	 * Level index returned by the campaign manager for the next button; a negative value means
	 * there is no next level and the button is hidden.
	 */
	private int mGameNextLevel;
	private ImageView mGameReplay;
	/**
	 * Screen the menu button returns to through the load screen; set from outside with
	 * setBackToScreen.
	 */
	protected GameScreenController mBackToScreen;
	/**
	 * Holds a pending action that applyState runs once the entrance animation has finished and the
	 * activity window has focus.
	 */
	private State mState = State.NONE;
	private boolean mIsEntrenceAnimationDone = false;
	private LeaderboardView mLeaderboardView;
	/**
	 * Starts true and is cleared only by onStart, so onPublishDone skips the leaderboard until the
	 * screen has started.
	 */
	private boolean mPaused = true;
	/**
	 * Only one publish helper is kept; publishGameResult cancels the old one before creating a new
	 * one.
	 */
	private PublishGameResultHelper mPublishGameResultHelper;
	private enum State {
		NONE, NEED_TO_REGISTER_PLAYER
	}

	/**
	 * Set to the menu handler in both branches of createScreen, so onBackPressed and the menu
	 * button behave the same.
	 */
	private View.OnClickListener mOnBackPressed;

	/**
	 * While false, the menu and back actions only send an analytics event and stay on this screen,
	 * which keeps the player here during publishing or registration.
	 */
	private boolean mPublishDone = false;

	@Override
	protected View createScreen(FrameLayout frame) {
		Context context = frame.getContext();

		// The layout is inflated without attaching; the returned view is attached by the caller of
		// createScreen.
		ViewGroup viewContainer = (ViewGroup) LayoutInflater.from(context)
				.inflate(R.layout.game_result_screen, frame, false);

		mContentContainer = (ViewGroup) viewContainer
				.findViewById(R.id.activity_game_result_content_container);

		mButtonBackToMenu = (ImageView) viewContainer
				.findViewById(R.id.menu_button);
		AnimationUtils.setupOnClickAnimation(mButtonBackToMenu, 1.2f);

		mGameReplay = (ImageView) viewContainer.findViewById(R.id.restart_button);
		AnimationUtils.setupOnClickAnimation(mGameReplay, 1.2f);

		ImageView buttonNextLevel = (ImageView) viewContainer
				.findViewById(R.id.next_button);
		AnimationUtils.setupOnClickAnimation(buttonNextLevel,	1.2f);
		
		
		mButtonChallengeFriends = (TextView) viewContainer
				.findViewById(R.id.activity_game_result_button_challenge_friends);
		// With no current game, only the menu handler is wired and publish is marked done so the
		// player can leave.
		mGame = SharedObjects.getCurrentGame();
		if (mGame != null) {
			mPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(
					SharedObjects.getSharedPreference());
			// Finalizes the level before reading title, stars and notes, since those values are
			// taken from the game afterwards.
			mGame.finalizeLevel();

			TextView title = (TextView) viewContainer.findViewById(R.id.title);
			title.setText(mGame.getResultTitle());

			mButtonBackToMenu.setOnClickListener(mBackToMenu);

			// Campaign levels take this branch; challenges take the else branch below.
			if (!(mGame instanceof SokobanGameChallange)) {
				SokobanGameLevel level = (SokobanGameLevel) mGame;

				View starsContainer = viewContainer
						.findViewById(R.id.stars_container);
				starsContainer.setVisibility(View.VISIBLE);
				
				// Each earned star starts 160 ms after the previous one, and the note fades in
				// after the last one. For example, with two stars they start at 650 and 810 ms and
				// the note at 970 ms; with no stars the note appears at 650 ms.
				int startDelay = 650;
				int starsCount = level.getStarCount();
				final ImageView star1 = (ImageView) viewContainer
						.findViewById(R.id.star1);
				final ImageView star2 = (ImageView) viewContainer
						.findViewById(R.id.star2);
				
				// Stars stay disabled until their pop animation peaks, so unearned stars remain
				// disabled.
				star1.setEnabled(false);
				star2.setEnabled(false);
				
				if (starsCount >= 1) {
					animatStar(star1, startDelay);
					startDelay += 160;
				}

				
				
				if (starsCount >= 2) {
					animatStar(star2, startDelay);
					startDelay += 160;
				}

				TextView contentNote = (TextView) viewContainer
						.findViewById(R.id.activity_game_result_content_note);
				contentNote.setText(mGame.getResultContentNote(getResources()));
				contentNote.setAlpha(0);
				ObjectAnimator alpha = ObjectAnimator.ofFloat(contentNote,
						"alpha", 1f);
				alpha.setDuration(300);
				alpha.setStartDelay(startDelay);
				alpha.start();
				
				// The stage count and the stars collected for this stage are looked up by box
				// count, since each box count has its own campaign.
				int stageCount = SharedObjects.getCampaignManager().getStagesCount(level.getBoxCount()) ;
				int collectedStarsForStage = SharedObjects.getCampaignManager().getCollectedStarsForStage(level.getBoxCount(), level.getStage());
				String msg = "";
				//UNLOCK NEW STAGE:
				int stageUnlocked = level.getStage()+1;
				// The unlock message needs a later stage to exist and the stage total to be at
				// least 100 while the total minus this result's stars is below 100. For example,
				// 101 collected with 2 stars gives 99 and shows the message; 105 with 2 stars
				// gives 103 and does not.
				if(stageCount > stageUnlocked && collectedStarsForStage >= 100 && collectedStarsForStage - starsCount< 100){
					msg = "You unlocked Stage "+String.valueOf(stageUnlocked)+"!";
				}

				int totalCollectedStars = SharedObjects.getCampaignManager().getCollectedStars();
				int campaignCount = SharedObjects.getCampaignManager().getCampaignCount();
				// Campaign unlocks use the same test against each campaign's star threshold, and
				// the break keeps it to at most one campaign message.
				for(int i = 0;i<campaignCount; i++){
					// campaign types are box counts, starting at two boxes
					int campaignType = i + 2;
					int campaignUnlockStars = SharedObjects.getCampaignManager().getCampaignUnlcokStars(campaignType);
					if(totalCollectedStars >= campaignUnlockStars && totalCollectedStars - starsCount< campaignUnlockStars){ 
						msg+="\nYou unlocked "+String.valueOf(campaignType)+" boxes campaign!";
						break;
					}
				}
				
				if(!StringUtils.isNullOrEmpty(msg)){
					TextView unlock = (TextView) viewContainer
							.findViewById(R.id.activity_game_result_unlock);
					unlock.setVisibility(View.VISIBLE);
					unlock.setText(msg);
				}

				mGameNextLevel = SharedObjects.getCampaignManager().getNextLevel(
						level.getBoxCount(), level.getStage(), level.getLevel());
				// The next level is known here because it comes from the campaign manager, so the
				// button is wired only for a valid index.
				if (mGameNextLevel >= 0) {
					buttonNextLevel.setOnClickListener(mNextLevel);
				} else {
					buttonNextLevel.setVisibility(View.GONE);
				}
				
				mGameReplay.setVisibility(View.VISIBLE);
				// Replay builds a fresh level with the same box count, stage and level instead of
				// reusing the finished game object, then goes through the load screen with this
				// screen's source.
				mGameReplay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LayoutController layout = SharedObjects
								.getLayoutController();

						LoadScreen loadScreen = layout.getLoadScreen();

						SokobanGameLevel level = (SokobanGameLevel) mGame;

						SokobanGameLevel newLevel = new SokobanGameLevel();
						newLevel.setBoxCount(level.getBoxCount());
						newLevel.setStage(level.getStage());
						newLevel.setLevel(level.getLevel());
						SharedObjects.setCurrentGame(newLevel);
						loadScreen.setGame(newLevel);

						layout.switchScreens(GameResultScreen.this,
								loadScreen
										.setSourceScreen(getSourceScreen()));
					}
					
				});
				
				// Levels use no leaderboard or challenge button, and the result is saved right
				// away, so publish counts as done before saving.
				mContentContainer.setVisibility(View.GONE);
				mButtonChallengeFriends.setVisibility(View.GONE);

				mPublishDone = true;
				saveGame((ViewGroup) viewContainer.getParent());
			} else {
				// Challenges have no replay; what appears next depends on whether the whole
				// challenge is over.
				SokobanGameChallange challange = (SokobanGameChallange) mGame;
				mGameReplay.setVisibility(View.GONE);

				TextView contentNote = (TextView) viewContainer
						.findViewById(R.id.activity_game_result_content_note);
				contentNote.setText(mGame.getResultContentNote(getResources()));
				
				// A finished challenge is marked completed before publishing so the saved and
				// published state reflect it.
				if (challange.isGameOver()) {
					challange.setGameState(SokobanGameChallange.GAME_STATE_COMPLETED);

					mContentContainer.setVisibility(View.VISIBLE);
					buttonNextLevel.setVisibility(View.GONE);

					// Without a server account, the content shows the blurred leaderboard and
					// registration is queued for applyState after the entrance animation.
					if (!mPlayer.isUserServerCreated()) {
						mState = State.NEED_TO_REGISTER_PLAYER;
						setContentUserNotRegistered();
					} else {
						publishGameResult();

						// The challenge-friends button is shown only when the Facebook services
						// controller reports a connection.
						if (SharedObjects.getLayoutController()
								.getFacebookServicesController().isConnected()) {
							mButtonChallengeFriends.setVisibility(View.VISIBLE);
							AnimationUtils.setupOnClickAnimation(mButtonChallengeFriends, 1.1f);
							mButtonChallengeFriends.setOnClickListener(mChallengeFriends);
						} else {
							mButtonChallengeFriends.setVisibility(View.GONE);
						}
					}
				} else {
					// An unfinished challenge keeps the same game object for the next button,
					// shows the good-box count with the hero's box image, and saves locally
					// without publishing.
					mContentContainer.setVisibility(View.GONE);
					buttonNextLevel.setOnClickListener(mNextLevel);
					mButtonChallengeFriends.setVisibility(View.GONE);
					
					viewContainer.findViewById(R.id.game_result_total_boxes).setVisibility(View.VISIBLE);
					ImageView box =(ImageView) viewContainer.findViewById(R.id.game_result_total_boxes_box);
					box.setImageResource(mPlayer.getHero().getBoxImage());
					TextView boxCount = (TextView) viewContainer.findViewById(R.id.game_result_total_boxes_value);
					boxCount.setText("x"+String.valueOf(mGame.getGameGoodBoxCount()));
					
					mGame.saveGame(SharedObjects.getSharedPreference());

					mPublishDone = true;
				}
			}
			mOnBackPressed = mBackToMenu;
		} else {
			mPublishDone = true;
			mOnBackPressed = mBackToMenu;
		}

		// The view starts at zero scale so the show animation can grow it to full size.
		viewContainer.setScaleX(0);
		viewContainer.setScaleY(0);

		return viewContainer;
	}

	
	/**
	 * Pops a star to 1.5x over 300 ms after the given delay, enables it at the peak, then shrinks
	 * it back to 1x over another 300 ms.
	 */
	private void animatStar(final View star, int startDelay) {
		ObjectAnimator scaleInX = ObjectAnimator.ofFloat(star, "scaleX", 1.5f);
		ObjectAnimator scaleInY = ObjectAnimator.ofFloat(star, "scaleY", 1.5f);
		AnimatorSet scaleIn = new AnimatorSet();
		scaleIn.playTogether(scaleInX, scaleInY);
		scaleIn.setStartDelay(startDelay);
		scaleIn.setDuration(300);
		scaleIn.setInterpolator(InterpolatorsPool.AccelerateInterpolator);
		scaleIn.addListener(new SimpleAnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				star.setEnabled(true);
				ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(star,
						"scaleX", 1f);
				ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(star,
						"scaleY", 1f);
				AnimatorSet scaleOut = new AnimatorSet();
				scaleOut.playTogether(scaleOutX, scaleOutY);
				scaleOut.setDuration(300);
				scaleOut.setInterpolator(InterpolatorsPool.DecelerateInterpolator);
				scaleOut.start();
			}
		});
		scaleIn.start();
	}


	private Resources getResources() {
		return getActivity().getResources();
	}

	/**
	 * For a challenge the same game is made current again so play continues; for a level a new
	 * level object is built with mGameNextLevel in the same box count and stage.
	 */
	private final View.OnClickListener mNextLevel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GameApplication.GameAnalytics.sendEvent(SCREEN_NAME, "Game Ended", "Next Level button", mGame.getGameTypeForPublish());
			LayoutController layout = SharedObjects.getLayoutController();

			LoadScreen loadScreen = layout.getLoadScreen();

			if (mGame instanceof SokobanGameChallange) {
                SharedObjects.setCurrentGame(mGame);
                loadScreen.setGame(mGame);
			} else {

				SokobanGameLevel level = (SokobanGameLevel) mGame;

				SokobanGameLevel newLevel = new SokobanGameLevel();
				newLevel.setBoxCount(level.getBoxCount());
				newLevel.setStage(level.getStage());
				newLevel.setLevel(mGameNextLevel);
				SharedObjects.setCurrentGame(newLevel);
				loadScreen.setGame(newLevel);
			}

			layout.switchScreens(GameResultScreen.this,
                    loadScreen.setSourceScreen(getSourceScreen()));
		}
	};

	/**
	 * Opens the Facebook request dialog on the current activity after logging the analytics event.
	 */
	private final View.OnClickListener mChallengeFriends = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            GameApplication.GameAnalytics.sendEvent(SCREEN_NAME, "Game Ended", "Challenge Friends Button", mGame.getGameTypeForPublish());
            FacebookServicesController.showRequestDialog(getActivity());
		}
	};

	/**
	 * Goes back through the load screen with loading skipped, using mBackToScreen as its source.
	 * The analytics label records whether publishing had finished.
	 */
	private final View.OnClickListener mBackToMenu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPublishDone) {
                GameApplication.GameAnalytics.sendEvent(SCREEN_NAME, "Game Ended", "Back to menu button", "Publish is done");

				LayoutController layout = SharedObjects.getLayoutController();

				LoadScreen loadScreen = layout.getLoadScreen();
				loadScreen.setSkipLoad(true);
				loadScreen.setSourceScreen(mBackToScreen);

				layout.switchScreens(GameResultScreen.this, loadScreen);
			} else {
                GameApplication.GameAnalytics.sendEvent(SCREEN_NAME, "Game Ended", "Back to menu button", "Publish is not done");
			}
		}
	};

	@Override
	protected void refreshScreen() {
	}

	@Override
	protected int getScreenIndex() {
		return SCREEN_INDEX_NORMAL;
	}

	@Override
	protected String getScreenName() {
		return SCREEN_NAME;
	}

	@Override
	protected Animator createShowAnimation() {
		AnimatorSet animation = new AnimatorSet();
		animation
				.playTogether(
						ObjectAnimator.ofFloat(getViewContainer(), "scaleX",
								1f),
						ObjectAnimator.ofFloat(getViewContainer(), "scaleY",
								1f),
						ObjectAnimator.ofFloat(getViewContainer(),
								"translationY", -100, 0));
		animation.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mIsEntrenceAnimationDone = true;
				applyState();
			}
		});
		animation.setStartDelay(300);
		animation.setDuration(Constants.Animation.SCREEN_SWITCH_DURATION);
		animation.setInterpolator(InterpolatorsPool.BounceInterpolator);
		return animation;
	}

	@Override
	protected Animator createHideAnimation() {
		Animator animation = ObjectAnimator
				.ofFloat(getViewContainer(), "scaleX", 0.99f).setDuration(500);
		
		return animation;
	}

	/**
	 * Returns no parent screen; navigation out of this screen goes through the load screen
	 * handlers.
	 */
	@Override
	public ScreenController getParentScreen() {
		return null;
	}

	public void setBackToScreen(GameScreenController screen) {
		mBackToScreen = screen;
	}

    /**
     * Hands the shared preferences and the layout frame to the save game manager; the completion
     * callback ignores the result.
     */
    private void saveGame(ViewGroup container) {
        SaveGameManager saveGameManager = SharedObjects.getSaveGameManager();

        SaveGameManager.SaveGameCallback callback = new SaveGameManager.SaveGameCallback() {
            @Override
            public void onSaveGameCompleted(SaveGameManager.SaveGameCallback.Result resultCode) {
            }
        };
        saveGameManager.saveGame(SharedObjects.getSharedPreference(),
                SharedObjects.getLayoutController().getFrame(), callback);
    }

	/**
	 * Clears mPublishDone and disables the menu and challenge buttons so the player cannot leave
	 * while registering; onActivityResult enables them again.
	 */
	private void startPlayerRegisterActivity() {
		mPublishDone = false;
		mButtonChallengeFriends.setEnabled(false);
		mButtonBackToMenu.setEnabled(false);
		Resources r = getResources();

		setContentUserNotRegistered();

		// The registration dialog is placed over the content box: its screen position is shifted
		// 64 dp right and 80 dp down, and its width is reduced by 200 dp. For example, at density
		// 2 that is 128 px and 160 px, and an 800 px wide box gives a 400 px target.
		int location[] = new int[2];
		mContentContainer.getLocationOnScreen(location);

		float fixLocationWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 64, r.getDisplayMetrics());
		float fixLocationHeight = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());

		location[0] = (int) (location[0] + fixLocationWidth);
		location[1] = (int) (location[1] + fixLocationHeight);

		int size[] = new int[2];
		float fixSizeWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics());

		size[0] = (int) (mContentContainer.getWidth() - fixSizeWidth);
		size[1] = mContentContainer.getHeight();

		Activity activity = getActivity();
		Intent intent = new Intent(activity, RegisterNewUserActivity.class);
		String message = "Wow, you have nailed it!\nTime to show off and get some coins!\nWhat is your name?";
		intent.putExtra(MessageBoxActivity.EXTRA_MESSAGE, message);
		intent.putExtra(MessageBoxActivity.EXTRA_TARGET_LOCATION, location);
		intent.putExtra(MessageBoxActivity.EXTRA_TARGET_SIZE, size);
		// The result comes back with REGISTER_NEW_USER and is handled in onActivityResult.
		activity.startActivityForResult(intent, REGISTER_NEW_USER);
	}

	/**
	 * A tap opens registration only after the entrance animation and while the activity has window
	 * focus, so taps while another window is on top do nothing.
	 */
	private void setContentUserNotRegistered() {
		mContentContainer
				.setBackgroundResource(R.drawable.game_result_leaderboard_blur);
		mContentContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsEntrenceAnimationDone
						&& getActivity().hasWindowFocus()) {
					startPlayerRegisterActivity();
				}

			}
		});
	}

	/**
	 * Restores the normal content background and removes the registration click listener after a
	 * successful sign-up.
	 */
	private void resetContent() {
		mContentContainer
				.setBackgroundResource(R.drawable.content_box_background);
		mContentContainer.setOnClickListener(null);
	}

	/**
	 * Paired with onStop to track whether the screen is active for onPublishDone.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	/**
	 * Enables the buttons again and reloads the player, since registration may have replaced the
	 * current player.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REGISTER_NEW_USER) {
			Log.v(TAG, "Activity Result for Register New User: " + resultCode);
			mButtonBackToMenu.setEnabled(true);
			mButtonChallengeFriends.setEnabled(true);
			mPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(
					SharedObjects.getSharedPreference());
			// Publishing goes ahead only when the activity returned OK and the reloaded player
			// exists with a server account.
			if (resultCode == Activity.RESULT_OK && mPlayer != null
					&& mPlayer.isUserServerCreated()) {
				Log.v(TAG, "User created!");
				resetContent();
				publishGameResult();
			} else {
				Log.v(TAG, "User creation failed!");
				mPublishDone = true;
			}
		}
	}

	/**
	 * Always consumes back, sending it to the menu handler, which stays on the screen until
	 * publish is done.
	 */
	@Override
	public boolean onBackPressed() {
		mOnBackPressed.onClick(null);
		return true;
	}

	/**
	 * Runs only when both the window focus and the entrance-animation conditions hold; otherwise
	 * the state stays pending.
	 */
	private void applyState() {
		if (getActivity().hasWindowFocus() && mIsEntrenceAnimationDone) {

			switch (mState) {
			case NEED_TO_REGISTER_PLAYER:
				startPlayerRegisterActivity();
				// The state resets after starting registration, so the dialog opens at most once
				// from this path.
				mState = State.NONE;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Cancels any earlier publish, starts a new one reporting to this listener, and swaps the
	 * content box for a loading view until onPublishDone replaces it.
	 */
	private void publishGameResult() {
		if (mPublishGameResultHelper != null) {
			mPublishGameResultHelper.cancel();
			mPublishGameResultHelper = null;
		}

		mPublishGameResultHelper = new PublishGameResultHelper(getActivity(),
				this);

		mPublishGameResultHelper.publish();

		mContentContainer.removeAllViews();

		mContentContainer.addView(LayoutInflater.from(getActivity()).inflate(
				R.layout.loading, mContentContainer, false));
	}

	/**
	 * Replaces the loading view with a leaderboard for the server's game time and the current
	 * challenge.
	 */
	private void showLeaderboard() {
		mContentContainer.removeAllViews();
		mLeaderboardView = new LeaderboardView(getActivity());
		mLeaderboardView.setGame(getGameTime(), getGame());
		mContentContainer.addView(mLeaderboardView);
	}

	private GameTime getGameTime() {
		return SharedObjects.getGameServer().getGameTime();
	}

	/**
	 * Casts to the challenge type; the publish and leaderboard flows that call it start only from
	 * the challenge branch.
	 */
	@Override
	public SokobanGameChallange getGame() {
		return (SokobanGameChallange) mGame;
	}

	@Override
	public void onPublishDone(Integer res) {
		Log.e("ROBIN", "onPublishDone");
		SokobanGameChallange game = getGame();
		// res is unboxed, so it must not be null. Only RESULT_OK changes the coin views; any other
		// value still marks the publish done and saves.
		if (res.intValue() == SokobanPlayer.RESULT_OK) {

			// A completed challenge earns coins and adds one to the hero's challenge count;
			// otherwise the coin views show zero with a fail label.
			if (game.isChallengeCompleted()) {
				addLevelBonus();
				SokobanHero hero = mPlayer.getHero();
				hero.setChallengesCount(hero.getChallengesCount() + 1);
				
			} else {

				((TextView) getViewContainer().findViewById(
						R.id.activity_game_result_coin_bonus)).setText("+0");

				((TextView) getViewContainer().findViewById(
						R.id.coins_level_completed_value)).setText("0 (fail)");
				((TextView) getViewContainer().findViewById(
						R.id.coins_trophies_bonus_value)).setText("0 (fail)");

				View coinsBonusContainer = getViewContainer().findViewById(
						R.id.activity_game_result_coin_bonus_container);
				coinsBonusContainer.setVisibility(View.VISIBLE);

				View coinsExplainContainer = getViewContainer().findViewById(
						R.id.coins_explain);
				coinsExplainContainer.setVisibility(View.VISIBLE);
			}
		}

		// Publish is marked done and the game saved whatever the result code, so the player is
		// never held on this screen after a response.
		mPublishDone = true;

		saveGame((ViewGroup) getViewContainer().getParent());

		// The leaderboard is shown only while the screen is started.
		if (!mPaused) {
			showLeaderboard();
		}
	}

	/**
	 * Awards the level bonus plus one coin per trophy and shows the parts and the total in the
	 * coin views.
	 */
	private void addLevelBonus() {
		
		int levelBounty = SokobanGameSettings.COINS_LEVEL_DONE_BONUS;
		int trophiesBonus = SharedObjects.getAchievementsController().getTrophies();
		// For example, a level bonus of 50 with 3 trophies adds 53 coins and shows "+53".
		int totalCoins = levelBounty + trophiesBonus;
		mPlayer.addCoins(totalCoins);

		TextView levelBountyValue = (TextView) getViewContainer().findViewById(
				R.id.coins_level_completed_value);
		levelBountyValue.setText(String.valueOf(levelBounty));

		TextView trophiesBonusValue = (TextView) getViewContainer()
				.findViewById(R.id.coins_trophies_bonus_value);
		trophiesBonusValue.setText(String.valueOf(trophiesBonus));

		TextView coinsBonus = (TextView) getViewContainer().findViewById(
				R.id.activity_game_result_coin_bonus);
		coinsBonus.setText("+"+totalCoins);

		View coinsExplainContainer = getViewContainer().findViewById(
				R.id.coins_explain);
		coinsExplainContainer.setVisibility(View.VISIBLE);
		
		View coinsBonusContainer = getViewContainer().findViewById(
				R.id.activity_game_result_coin_bonus_container);
		coinsBonusContainer.setVisibility(View.VISIBLE);
	}
}
