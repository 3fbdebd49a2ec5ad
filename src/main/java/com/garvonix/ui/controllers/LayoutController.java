/*
 * Coordinates the game's Android UI: it owns the root frame, builds screen and window controllers,
 * and passes activity lifecycle callbacks to the open window, or else to the current screen. On
 * create it shows the top and bottom bars, blurs the board and opens a game-time loader window.
 * The loader's callback then lands on the main menu or on a challenge-results window. Before
 * opening a window or switching screens, it checks whether the target needs server game time that
 * is not yet initialized. If so, the loader opens instead and the request is retried from its
 * success callback. The bottom bar's back button is kept in step with the current window and
 * screen.
 */
package com.garvonix.ui.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tordevia.braingames.GameActivity;
import com.tordevia.braingames.GameDirector;
import com.tordevia.braingames.GameScreenController;
import com.tordevia.braingames.android.lifecycle.LifeCycleManager;
import com.garvonix.lifecycle.controllers.FacebookServicesController;
import com.garvonix.lifecycle.controllers.GoogleServicesController;
import com.garvonix.server.GameServer;
import com.garvonix.garvonix.GameResultScreen;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanEventsHandler;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.utils.GameTime;
import com.garvonix.utils.SoundManager;

import java.util.List;

public class LayoutController extends GameDirector<BoardController> {

	/**
	 * Created only in onCreate, so getTopBar returns null until onCreate has run.
	 */
	private TopBarController mTopBarController;
	/**
	 * Built lazily by getBottomBarController; use that getter rather than this field, because
	 * setCurrentScreen or onResume may need the bar before anything else has created it.
	 */
	private BottomBarController mBottomBarController;
	/**
	 * Each of these controllers is built on first use by its getter and then reused, so its state
	 * survives between visits.
	 */
	private MainMenuScreen mMainMenuScreen;
	private CampaignSelectMode mCampaignSelectMode;
    private ChallengesSelectMode mChallengesSelectMode;
	private CamapignSelectLevel mCamapignSelectLevel;
	private AchievementsScreen mAchievementsScreen;
	private GetCoinsScreen mGetCoinsScreen;
	private HeroesWindow mHeroesWindow;
	private LeaderboardScreen mLeaderboardScreen;
	/**
	 * Cleared by removeGameController, so the next getGameController call builds a fresh instance.
	 */
	private GameController mGameController;

	private GoogleServicesController mGoogleServicesController;
	private FacebookServicesController mFacebookServiceController;

	public GoogleServicesController getGoogleServicesController() {
		return mGoogleServicesController;
	}

	public FacebookServicesController getFacebookServicesController() {
		return mFacebookServiceController;
	}

	/**
	 * Registers both service controllers with high priority in the application's LifeCycleManager;
	 * onDestroy unregisters them. mGameApplication is read only after super(root) returns.
	 */
	public LayoutController (Activity activity, FrameLayout root) {
		super (root);
		LifeCycleManager lifeCycleManager = mGameApplication.LifeCycleManager;
		mGoogleServicesController = new GoogleServicesController();
		lifeCycleManager.registerHighPriority(mGoogleServicesController);
		mFacebookServiceController = new FacebookServicesController();
		lifeCycleManager.registerHighPriority(mFacebookServiceController);
	}
	
	protected BoardController createGameViewController() {
		return new BoardController();
	}

	@Override
	public void onCreate(GameActivity activity, Bundle savedInstanceState) {
        SharedObjects.getGarvoNixFactory().getActiveHero(SharedObjects.getSharedPreference());
		super.onCreate(activity, savedInstanceState);

        SoundManager.init ( SharedObjects.getContext() );
        // Published to SharedObjects only after super.onCreate, which is where mGameViewController
        // is used from here on.
        SharedObjects.setBoardController (mGameViewController);
		mTopBarController = new TopBarController();
		mTopBarController.show (rootView);
		getBottomBarController().show(rootView);
		mGameViewController.blur();
        // Starts a game-time request whose two callbacks are empty; the loader opened below is
        // what reacts to the outcome.
        SharedObjects.getGameServer().getGameTimeAsync(new GameServer.IGameTimeReceiver() {
            @Override
            public void onGotTime(GameTime gameTime) {}
            @Override
            public void onGotTimeFailed() {}
        });
        // On success the main menu becomes the current screen, but it is shown only when no
        // challenge results window opens; otherwise it stays current behind that window.
        showGetGameTimeLoader ( false, new GetGameTimeCling.Callback() {
			@Override
			public void onSuccess(GameTime time, List<SokobanGameChallange> challenges) {
				mFirstLoadDone = true;
				setCurrentScreen(getMainMenuScreen());

                if (!showChallengesResultsIfNeeded(challenges)) {
                    getMainMenuScreen().show(rootView);
                }
			}

			@Override
			public void onFail() {
				// On failure the menu is still made current and shown, so startup does not stop on
				// the loader.
				mFirstLoadDone = true;
				setCurrentScreen(getMainMenuScreen());
				getMainMenuScreen().show(rootView);
			}
		});
	}

    /**
     * Returns true only when the list is non-empty and a current player exists. For example, two
     * challenges but no player gives false, and the caller goes on with its normal path.
     */
    private boolean showChallengesResultsIfNeeded(List<SokobanGameChallange> challenges) {
        if (challenges == null || challenges.isEmpty()) return false;
        SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();
        if (player != null) {
            showChallengesResults(player, challenges);
            return true;
        }
        return false;
    }

    private void showChallengesResults(SokobanPlayer player, List<SokobanGameChallange> challenges) {
        // Results open through openWindow, so they replace any open window and pass through the
        // same game-time check.
        openWindow(new ChallengesResultsScreen(player, challenges));
    }

	/**
	 * Android on stop
	 */

	@Override
	public void onStop(GameActivity gameActivity) {
		// Only the foreground controller is stopped: an open window takes the call and the screen
		// under it does not. Pause, resume and activity results follow the same rule.
		if (mCurrentWindow != null) {
			mCurrentWindow.onStop();
		} else if (mCurrentScreen != null) {
			mCurrentScreen.onStop();
		}
	}

	
	/**
	 * Android Activity on destroy
	 */
	
	@Override
	public void onDestroy(GameActivity activity) {
		// Unlike stop and pause, destroy reaches both the window and the screen. Each reference is
		// nulled afterwards so later callbacks skip them.
		if (mCurrentWindow != null) {
			mCurrentWindow.onDestroy();
			mCurrentWindow = null;
		}
		
		if (mCurrentScreen != null) {
			mCurrentScreen.onDestroy();
			mCurrentScreen = null;
		}

		// Unregisters this controller and both service controllers registered in the constructor.
		mGameApplication.LifeCycleManager.unregister(this);
		mGameApplication.LifeCycleManager.unregister(mGoogleServicesController);
		mGameApplication.LifeCycleManager.unregister(mFacebookServiceController);
	}

	@Override
	public void onPause(GameActivity activity) {
		if (mCurrentWindow != null) {
			mCurrentWindow.onPause();
		} else if (mCurrentScreen != null) {
			mCurrentScreen.onPause();
		}
	}

	@Override
	public void onResume(GameActivity activity) {
		// The bottom bar resumes first, whichever controller is in front. The main-menu resume
		// event fires last.
		getBottomBarController().onResume (activity);
		if (mCurrentWindow != null) {
			mCurrentWindow.onResume();
		} else if (mCurrentScreen != null) {
			mCurrentScreen.onResume();
		}
        SokobanEventsHandler.onMainMenuResume(activity);
	}

	@Override
	public boolean onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data) {
		if (mCurrentWindow != null) {
			mCurrentWindow.onActivityResult (requestCode, resultCode, data);
		}else if (mCurrentScreen != null) {
			mCurrentScreen.onActivityResult (requestCode, resultCode, data);
		}
		// Reports the result as handled even when neither a window nor a screen received it.
		return true;
	}

	@Override
	public void setCurrentScreen (GameScreenController screenController) {
		super.setCurrentScreen (screenController);
		// The back button is shown only when the new screen has a parent. A null screen, as passed
		// by openScreen, hides it.
		if (screenController != null && screenController.getParentScreen() != null) {
			getBottomBarController().showBackButton();
		} else {
			getBottomBarController().hideBackButton();
		}
	}

	@Override
	public void setCurrentWindow (GameScreenController currentWindow) {
		super.setCurrentWindow (currentWindow);
		// An open window decides the button, showing it unless dontShowBackButton says otherwise.
		// With no window, the screen's parent rule applies again.
		if (mCurrentWindow != null) {
			if (mCurrentWindow.dontShowBackButton()) {
				getBottomBarController().hideBackButton();
			} else {
				getBottomBarController().showBackButton();
			}
		} else if (mCurrentScreen != null && mCurrentScreen.getParentScreen() != null) {
			getBottomBarController().showBackButton();
		} else {
			getBottomBarController().hideBackButton();
		}
	}

	public void openWindow (final GameScreenController newWindow) {
		// When the loader is needed it opens and this call returns. On success the window is
		// requested again, unless challenge results open instead, in which case the requested
		// window is dropped. On failure nothing opens.
		if (showLoadingIfNeeded(newWindow, new GetGameTimeCling.Callback() {
			@Override
			public void onSuccess(GameTime time, List<SokobanGameChallange> challenges) {

                if (!showChallengesResultsIfNeeded(challenges)) {
                    openWindow(newWindow);
                }
			}

			@Override
			public void onFail() {
			}
		})) {
			return;
		}

		// Asking for the already open window does nothing. Otherwise the old window is hidden and
		// dropped, or, with no window, the screen is moved behind. The new window then becomes
		// current, which updates the back button, before it is shown.
		if (mCurrentWindow != newWindow) {
			if ( mCurrentWindow != null ) {
				mCurrentWindow.hide (rootView);
				mCurrentWindow = null;
			} else if ( mCurrentScreen != null ){
				mCurrentScreen.bringToBack (rootView);
			}
			setCurrentWindow (newWindow);
			newWindow.show (rootView);
		}
	}

	private boolean showLoadingIfNeeded(GameScreenController screen, GetGameTimeCling.Callback callback) {
		// The loader is needed only when the target needs game time and the server's time is not
		// initialized yet; once initialized, calls pass straight through.
		if (screen.needGameTime() && !SharedObjects.getGameServer().isGameTimeInitialized()) {
			showGetGameTimeLoader(true, callback);
			return true;
		}
		return false;
	}

	public void showGetGameTimeLoader(boolean animateShow, GetGameTimeCling.Callback callback) {
		// The loader is itself a window, so opening it hides any window already open.
		openWindow(new GetGameTimeCling (animateShow, callback));
	}

	public void showCling (ClingController clingController) {
		clingController.show (rootView);
	}

	public BottomBarController getBottomBarController() {
		if (mBottomBarController == null) {
			mBottomBarController = new BottomBarController();
		}
		return mBottomBarController;
	}

	public MainMenuScreen getMainMenuScreen() {
		if (mMainMenuScreen == null) {
			mMainMenuScreen = new MainMenuScreen();
		}
		return mMainMenuScreen;
	}

	public CampaignSelectMode getCampaignSelectMode() {
		if (mCampaignSelectMode == null) {
			mCampaignSelectMode = new CampaignSelectMode();
		}
		return mCampaignSelectMode;
	}

    public ChallengesSelectMode getChallengesSelectMode() {
        if (mChallengesSelectMode == null) {
            mChallengesSelectMode = new ChallengesSelectMode();
        }
        return mChallengesSelectMode;
    }

	public CamapignSelectLevel getCamapignSelectLevel() {
		if (mCamapignSelectLevel == null) {
			mCamapignSelectLevel = new CamapignSelectLevel();
		}
		return mCamapignSelectLevel;
	}

	public AchievementsScreen getAchievementsScreen() {
		if (mAchievementsScreen == null) {
			mAchievementsScreen = new AchievementsScreen();
		}
		return mAchievementsScreen;
	}

	public GetCoinsScreen getGetCoinsScreen() {
		if (mGetCoinsScreen == null) {
			mGetCoinsScreen = new GetCoinsScreen();
		}
		return mGetCoinsScreen;
	}
	
	public HeroesWindow getHeroesWindow() {
		if (mHeroesWindow == null) {
			mHeroesWindow = new HeroesWindow();
		}
		return mHeroesWindow;
	}
	
	public LeaderboardScreen getLeaderboardScreen() {
		if (mLeaderboardScreen == null) {
			mLeaderboardScreen = new LeaderboardScreen();
		}
		return mLeaderboardScreen;
	}

	public FrameLayout getFrame() {
		return rootView;
	}
	
	public TopBarController getTopBar() {
		return mTopBarController;
	}
	
	public GameController getGameController() {
		if (mGameController == null) {
			mGameController = new GameController();
		}
		return mGameController;
	}

	public BoardController getBoardController() {
		return mGameViewController;
	}
	
	/**
	 * From here down, most getters return a new instance on every call instead of caching one like
	 * the lazy getters above.
	 */
	public AlertWindow getAlertWindow() {
		return new AlertWindow();
	}

	/**
	 * The open window is hidden and the current screen destroyed before switching. The switch then
	 * receives null as the current screen, so there is no old screen to move away from.
	 */
	public void openScreen(GameScreenController newScreen) {
		if (mCurrentWindow != null) {
			mCurrentWindow.hide (rootView);
			setCurrentWindow (null);
		}
		if (mCurrentScreen != null) {
			mCurrentScreen.onDestroy();
			setCurrentScreen (null);
		}
		switchScreens(null, newScreen);
	}

	@Override
	public void switchScreens(final GameScreenController currentScreen, final GameScreenController newScreen) {
		// Uses the same deferral as openWindow: the switch is retried with the same two screens
		// once game time arrives, unless challenge results take over. On failure the switch is
		// dropped.
		if (showLoadingIfNeeded(newScreen, new GetGameTimeCling.Callback() {
			@Override
			public void onSuccess(GameTime time, List<SokobanGameChallange> challenges) {

                if (!showChallengesResultsIfNeeded(challenges)) {
                    switchScreens(currentScreen, newScreen);
                }
			}

			@Override
			public void onFail() {
			}
		})) {
			return;
		}

		super.switchScreens(currentScreen, newScreen);
	}

    /**
     * The body is empty, so the text is never displayed.
     */
    public void showToast(String text) {
    }

	public void removeGameController () {
		mGameController = null;
	}

	public GameResultScreen getGameResultScreen () {
	    return new GameResultScreen();
    }

    public LoadScreen getLoadScreen() {
        return new LoadScreen();
    }

    public GameOptionControlsWindow getGameOptionControlsWindow() {
        return new GameOptionControlsWindow();
    }

    public GameMenuScreen getGameMenuWindow() {
        return new GameMenuScreen();
    }

    public GameOptionSpeedWindow getGameOptionSpeedWindow() {
        return new GameOptionSpeedWindow();
    }

    public PlayerNameScreen getPlayerNameScreen() {
        return new PlayerNameScreen();
    }

    public SaveGameScreen getSaveGameScreen() {
		return new SaveGameScreen();
	}

	public LoadGameScreen getLoadGameScreen() {
		return new LoadGameScreen();
	}
}
