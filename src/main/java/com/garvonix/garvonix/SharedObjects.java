/*
 * Holds the game's shared services in static fields so that any class can reach them without
 * passing references around. init must run first, since it stores the application context that the
 * preferences, resources, assets and Google client depend on. initStaticClass creates the
 * factories, server, store, campaign, achievements and statistics objects. The save-game manager
 * starts as a stub until initSaveGameManager replaces it with one bound to a Google client. The
 * current game and board controller are plain slots that other code sets and reads, and the layout
 * controller is looked up from the live game activity on each call.
 */
package com.garvonix.garvonix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.tordevia.braingames.GameActivity;
import com.tordevia.braingames.GameContextProvider;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.garvonix.achievements.AchievementsController;
import com.garvonix.campaign.CampaignManager;
import com.garvonix.savegame.SaveGameManager;
import com.garvonix.savegame.SaveGameStub;
import com.garvonix.savegame.SharedPreferencesSaveGame;
import com.garvonix.server.GameServer;
import com.garvonix.garvonix.engine.SokobanGame;
import com.garvonix.garvonix.model.GarvoNixFactory;
import com.garvonix.garvonix.model.SokobanPlayerFactory;
import com.garvonix.store.StoreManager;
import com.garvonix.ui.controllers.BoardController;
import com.garvonix.ui.controllers.LayoutController;

public class SharedObjects {
	/**
	 * Set by init; every accessor that touches resources, assets or preferences needs it to be
	 * non-null first.
	 */
	private static Context mContext = null;
	private static SharedPreferences mSP = null;
	private static SokobanGame mCurrentGame = null;
	private static GoogleApiClient mGoogleApiClient = null;
	private static SokobanPlayerFactory mSokobanPlayerFactory = null;
	private static GarvoNixFactory mGarvoNixFactory;
	private static GameServer sGameServer;
	private static StoreManager sStoreManager;
    private static CampaignManager sCampaignManager;
	private static AchievementsController sAchievementsController;
	private static SaveGameManager mSaveGameManager;
	private static StatisticsManager sStatisticsManager;
	private static BoardController sBoardController;

	public static void init(Context context) {
		mContext = context;
		// The context is stored before the services are built, so anything built here can already
		// use SharedObjects.getContext.
		initStaticClass(context);
		// A stub stands in as the save-game manager until initSaveGameManager installs the real
		// one.
		mSaveGameManager = new SaveGameStub();
	}

	public static void initStaticClass(Context context){
		// Clearing the cached preferences makes the next getSharedPreference reload them from the
		// stored context.
		mSP = null;
		mSokobanPlayerFactory = new SokobanPlayerFactory();
		mGarvoNixFactory = new GarvoNixFactory();
		// The server is created from the context passed in rather than the stored one.
		sGameServer = GameServer.createParseServer(context);
		sStoreManager = new StoreManager();
        sCampaignManager = new CampaignManager();
		sAchievementsController = new AchievementsController();
		sStatisticsManager = new StatisticsManager();
	}

	public static void initGoogleApiClient(GoogleApiClient.ConnectionCallbacks listener, GoogleApiClient.OnConnectionFailedListener errorListener){
		// Uses the stored context, so this must be called after init, and the client is only built
		// here and not connected.
		mGoogleApiClient = new GoogleApiClient.Builder(SharedObjects.mContext)
													.addConnectionCallbacks(listener)
													.addOnConnectionFailedListener(errorListener)
													.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
													.addApi(Games.API).addScope(Games.SCOPE_GAMES)
													.addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
													.build();
	}

	public static void initSaveGameManager(GoogleApiClient googleApiClient){
		// Binds saves to the given client and to the app preferences, loading those preferences
		// first if they are not cached yet.
		mSaveGameManager = new SharedPreferencesSaveGame(googleApiClient, SharedObjects.getSharedPreference());
	}

	public static SharedPreferences getSharedPreference() {
		// Lazily opened private preferences under the name from SokobanGameSettings, then cached
		// for later calls.
		if (mSP == null)
			mSP = mContext.getSharedPreferences(SokobanGameSettings.SHARED_PREFERENCES, Context.MODE_PRIVATE);

		return mSP;
	}

	public static SokobanPlayerFactory getSokobanPlayerFactory() {
		return mSokobanPlayerFactory;
	}

	public static GarvoNixFactory getGarvoNixFactory() {
		return mGarvoNixFactory;
	}

	public static GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	public static GameServer getGameServer() {
		return sGameServer;
	}

    public static CampaignManager getCampaignManager() {
        return sCampaignManager;
    }

	public static AchievementsController getAchievementsController() {
		return sAchievementsController;
	}

	public static StatisticsManager getStatisticsManager() {
		return sStatisticsManager;
	}

	public static StoreManager getStoreManager() {
		return sStoreManager;
	}

	public static Resources getResources(){
		return mContext.getResources();
	}

	public static AssetManager getAssetManager() {
		return mContext.getAssets();
	}

	public static void setCurrentGame(SokobanGame game){
		mCurrentGame = game;
	}

	public static SokobanGame getCurrentGame(){
		return mCurrentGame;
	}

	public static Context getContext() {
		return mContext;
	}

	public static SaveGameManager getSaveGameManager() {
		return mSaveGameManager;
	}

	public static void setBoardController(BoardController boardController) {
		sBoardController = boardController;
	}

	public static BoardController getBoardController() {
		return sBoardController;
	}

	public static LayoutController getLayoutController(){
		// The layout controller is the current game activity's director cast to LayoutController,
		// and the result is null when no game activity is registered.
		GameActivity activity = GameContextProvider.GameActivity;
		return activity != null ? (LayoutController)activity.GameDirector : null;
	}
}
