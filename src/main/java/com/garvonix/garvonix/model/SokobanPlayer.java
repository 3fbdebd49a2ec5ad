/*
 * Holds the local player's state: server user id, name, coins, gems, the saved Facebook user and
 * friend list, and a cache of ranks per challenge. Most of it is stored in the SharedPreferences
 * given at construction. Coin and gem counts are cached in fields after the first read, and each
 * change is written back and followed by a top-bar refresh. Scores are published through the game
 * server; the challenge's saved copy decides which copy is sent, and the result is saved as
 * published or failed. Rank lookups and Facebook id updates run in AsyncTasks.
 */
package com.garvonix.garvonix.model;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.facebook.AccessToken;
import com.garvonix.server.OrderBy;
import com.garvonix.server.PublishGameTask;
import com.garvonix.server.ScoreOrderBy;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanEventsHandler;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameFactory;
import com.garvonix.garvonix.engine.SokobanGameGems;
import com.garvonix.garvonix.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SokobanPlayer {
    /**
     * Rank is null when the lookup failed or the server returned no positive rank.
     */
    public interface PlayerRankCallback {
        void onPlayerRankRecived(SokobanPlayer player,SokobanGameChallange game,Integer rank);
    }

    public static final int MAX_BONUS_RANK = 1000;


    /**
     * Return codes of publishScore.
     */
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_OK = 1;
    public static final int RESULT_ALREADY_PUBLISHED = 2;

    private static final String PREF_NAME = "SokobanPlayer_name";
    private static final String PREF_GEMS = "SokobanPlayer_gems";
    private static final String PREF_COINS = "SokobanPlayer_coins";
    private static final String PREF_FB_USER = "SokobanPlayer_fb_user";
    private static final String PREF_FB_FRIENDS = "SokobanPlayer_fb_friends";
    private static final String PREF_SETTINGS_SHOW_ONLY_FRIENDS = "SokobanPlayer_show_only_friends";

    /**
     * Null when the player was built without a stored id; isUserServerCreated is then false.
     */
    final private String mUserId;
    /**
     * Keyed by the game type joined to the day, so type T and day 12 give "T12". Only successful
     * lookups are stored.
     */
    private HashMap<String,Integer> mRanks = new HashMap<String,Integer>();


    private JSONObject mFBUser = null;
    private JSONArray mFBFriends = null;
    private HashSet<String> mFriendsIds = null;
    private Integer mCoins;
    private final SharedPreferences mSp;
    private Integer mGems;
    
    public SokobanPlayer(SharedPreferences sp) {
        mSp = sp;
        mUserId = null;
    }
    
    public SokobanPlayer(String userId, SharedPreferences sp) {
        mUserId = userId;
        mSp = sp;
    }

    /**
     * Requires both a non-empty id and a saved name. A name is saved only after the server accepts
     * it in setName.
     */
    public boolean isUserServerCreated() {
        return !StringUtils.isNullOrEmpty(getUserId()) && !StringUtils.isNullOrEmpty(getName());
    }
    
    public String getUserId() {
        return mUserId;
    }
    
    public String getName() {
        return mSp.getString(PREF_NAME, null);
    }
    
    /**
     * The server call comes first. The name is committed locally only when the server returns
     * true, so a refused change keeps the old name.
     */
    public boolean setName(String name) {

        boolean res = SharedObjects.getGameServer().setPlayerName(mUserId, name);

        if (res) {
            SharedPreferences.Editor edit = mSp.edit();
            edit.putString(PREF_NAME, name);
            edit.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads from SharedObjects' preferences rather than this player's mSp.
     */
    public static String getSavedName() {
        return SharedObjects.getSharedPreference().getString(PREF_NAME, null);
    }

    public int getGems() {
        if (mGems == null) {
            mGems = mSp.getInt(PREF_GEMS, 0);
        }
        return mGems;
    }

    /**
     * Starts from the cached count or the stored one and clamps at 0; for example, 3 gems plus -5
     * stores 0. The new count is saved, cached and returned.
     */
    public synchronized int addGems(int delta) {
        Integer currentGems = mGems;

        if (currentGems == null) {
            currentGems = mSp.getInt(PREF_GEMS, 0);
        }

        currentGems += delta;

        if (currentGems < 0) {
            currentGems = 0;
        }

        mSp.edit().putInt(PREF_GEMS, currentGems).apply();
        mGems = currentGems;

        // Each gem change starts a PublishGameTask with a new SokobanGameGems.
        new PublishGameTask().execute(new SokobanGameGems());

        SharedObjects.getLayoutController().getTopBar().refreshScreen();
        return mGems;
    }

    /**
     * A player with no saved coins starts with 500.
     */
    public synchronized int getCoins() {
        if (mCoins == null) {
            mCoins = mSp.getInt(PREF_COINS, 500);
        }
        
        return mCoins;
    }
    
    /**
     * A negative bonus spends coins, clamped at 0, so 100 plus -150 stores 0.
     */
    public synchronized void addCoins(int bonus) {
        int coins = getCoins();

        coins += bonus;

        if (coins < 0) {
        	coins = 0;
        }

        SharedPreferences.Editor edit = mSp.edit();
	    edit.putInt(PREF_COINS, coins);
	    edit.apply();

	    mCoins = coins;

        SharedObjects.getLayoutController().getTopBar().refreshScreen();
    }
    
    /**
     * When the balance is below the price, nothing changes and it returns false; for example, 40
     * coins against a price of 50. Only a successful payment triggers the achievement check.
     */
    public synchronized boolean payCoins(int coinsToPay) {
        int coins = getCoins();

        if (coins < coinsToPay) {
            // not enough coins
            return false;
        }

        coins -= coinsToPay;

        if (coins < 0) {
        	coins = 0;
        }

        SharedPreferences.Editor edit = mSp.edit();
        edit.putInt(PREF_COINS, coins);
        edit.apply();

        mCoins = coins;

        SharedObjects.getLayoutController().getTopBar().refreshScreen();
        SokobanEventsHandler.checkCompletedAchievement();
        return true;
    }

    public SokobanHero getHero() {
        return SharedObjects.getGarvoNixFactory().getActiveHero(mSp);
    }

    /**
     * The stored string is parsed on first use. A parse error leaves the field null, so parsing is
     * tried again on the next call.
     */
    private synchronized JSONObject getFBUser() {
        if (mFBUser == null) {
            String value = mSp.getString(PREF_FB_USER, null);
            if (value != null) {
                try {
                    mFBUser = new JSONObject(value);
                } catch (JSONException e) {
                }
            } else {
                mFBUser = null;
            }
        }
        return mFBUser;
    }

    /**
     * Storing null removes the saved user. The server update gets the user's "id", or an empty
     * string when the user is cleared.
     */
    public synchronized void setFBUser(JSONObject currentFBUser) {
        mFBUser = currentFBUser;
        String saveValue = null;
        if (currentFBUser != null) {
            saveValue = currentFBUser.toString();
            new UpdatePlayerFacebookId().execute(currentFBUser.optString("id"));
        } else {
            new UpdatePlayerFacebookId().execute("");
        }

        SharedPreferences.Editor edit = mSp.edit();
        edit.putString(PREF_FB_USER, saveValue);
        edit.commit();
    }

    private synchronized JSONArray getFBFriends() {
        if (mFBFriends == null) {
            String value = mSp.getString(PREF_FB_FRIENDS, null);
            if (value != null) {
                try {
                    mFBFriends = new JSONArray(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mFBFriends;
    }

    /**
     * Built once from the "id" of each friend object; a friend without an id adds an empty string.
     * Entries that are not JSON objects are skipped.
     */
    public HashSet<String> getFriendsIds() {
        if (mFriendsIds == null) {
            JSONArray friends = getFBFriends();

            mFriendsIds = new HashSet<String>();

            if (friends != null) {
                int count = friends.length();

                for (int i = 0 ; i < count ; i++) {
                    try {
                        JSONObject friend = friends.getJSONObject(i);

                        mFriendsIds.add(friend.optString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return mFriendsIds;
    }

    /**
     * Clearing the id set makes getFriendsIds rebuild it from the new array. friends must be
     * non-null, because toString is called on it.
     */
    public synchronized void setFBFriends(JSONArray friends) {
        mFriendsIds = null;
        mFBFriends = friends;
        SharedPreferences.Editor edit = mSp.edit();
        edit.putString(PREF_FB_FRIENDS, friends.toString());
        edit.commit();
    }

    /**
     * Under the game's lock, this compares the passed game with the saved copy of the same
     * challenge. On the same day, an already-published copy returns RESULT_ALREADY_PUBLISHED, and
     * a completed saved copy is sent instead of the passed game. In all other cases the chosen
     * game is sent only if it still needs publishing.
     */
    public int publishScore(SokobanGameChallange game) {
        SokobanGameChallange gameToPublish;
        synchronized (game) {
            SokobanGameChallange lastGame = SokobanGameFactory.getGame(game, mSp);
            if (lastGame.getGameDayForPublish() == game.getGameDayForPublish()) {
                if (lastGame.isGamePublished()) {
                    return RESULT_ALREADY_PUBLISHED;
                }

                if (lastGame.isGameCompleted()) {
                    gameToPublish = lastGame;
                } else {
                    gameToPublish = game;
                }
            } else {
                gameToPublish = game;
            }

            if (!gameToPublish.isGameNeedPublish()) {
                return RESULT_ALREADY_PUBLISHED;
            }
        }

        String gameType = gameToPublish.getGameTypeForPublish();
        int day = gameToPublish.getGameDayForPublish();
        long score = gameToPublish.getGameScoreForPublish();

        // Any exception from the hero lookup or the server call is ignored and handled like a
        // failed publish.
        try {
            int heroId = getHero().getId();

            // On success the game is marked published and saved under its own lock before
            // RESULT_OK is returned.
            if (SharedObjects.getGameServer().publishScore(mUserId, heroId, gameType, day, score, getGems())) {
                synchronized (gameToPublish) {
                    gameToPublish.publishGame();
                    SokobanGameFactory.saveGame(gameToPublish, mSp);
                }
                return RESULT_OK;
            }
        } catch (Exception es) {
        }

        // Checks again under the lock, since another publish may have finished meanwhile. Only a
        // game still needing publishing is marked PUBLISH_FAILED and saved.
        synchronized (gameToPublish) {
            if (!gameToPublish.isGameNeedPublish()) {
                return RESULT_ALREADY_PUBLISHED;
            }
            gameToPublish.setGameState(SokobanGameChallange.GAME_STATE_PUBLISH_FAILED);
            SokobanGameFactory.saveGame(gameToPublish, mSp);
        }

        return RESULT_ERROR;
    }

    public boolean showOnlyFriends() {
        return mSp.getBoolean(PREF_SETTINGS_SHOW_ONLY_FRIENDS, false);
    }

    public void setShowOnlyFriends(boolean showOnlyFriends) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(PREF_SETTINGS_SHOW_ONLY_FRIENDS, showOnlyFriends);
        editor.commit();
    }

    /**
     * Uses the Facebook SDK's current access token, not the saved user.
     */
    public boolean isFacebook() {
        return AccessToken.getCurrentAccessToken() != null;
    }
    /**
     * Returns null when no user is saved, and an empty string when the saved JSON has no "id".
     */
    public String getFacebookId() {
        JSONObject user = getFBUser();

        return (user != null) ? user.optString("id") : null;
    }
    
    /**
     * A cached rank is delivered at once on the calling thread. Otherwise a task fetches it and
     * calls back later, and failed lookups are retried on the next call.
     */
    public void getPlayerRankAsync(SokobanGameChallange game, PlayerRankCallback callback) {
        Integer rank = mRanks.get(game.getGameTypeForPublish() + game.getGameDayForPublish());

        if (rank == null) {
        	new GetPlayerRankTask(callback).execute(game);
        } else {
            callback.onPlayerRankRecived(this,game,rank);
        }
    }
    
    private class GetPlayerRankTask extends AsyncTask<SokobanGameChallange,Void,Integer> {
        private final PlayerRankCallback mCallbak;
        private SokobanGameChallange mGame;
        
        public GetPlayerRankTask(PlayerRankCallback callback) {
            mCallbak = callback;
        }
        
        @Override
        protected Integer doInBackground(SokobanGameChallange... params) {
            mGame = params[0];
            
            try {
                String gameType = mGame.getGameTypeForPublish();
                int day = mGame.getGameDayForPublish();
                long score = mGame.getGameScoreForPublish();
                OrderBy orderBy = mGame.getScoresOrder();
                ScoreOrderBy scoreOrderBy = mGame.getScoresOrderBy();

                // Only a positive rank counts; 0 or less, or any exception, gives null.
                int rank = SharedObjects.getGameServer()
                        .getRank(mUserId, gameType, day, score, scoreOrderBy, orderBy);
                if (rank > 0) {
                    return rank;
                }
            } catch (Exception e) { }
            
            return null;
        }

        /**
         * AsyncTask runs this on the UI thread, so the cache write and the callback happen there.
         * The callback also receives a null rank.
         */
        @Override
        protected void onPostExecute(Integer rank) {
        	if (rank != null) {
                mRanks.put(mGame.getGameTypeForPublish() + mGame.getGameDayForPublish(), rank);
        	}
            mCallbak.onPlayerRankRecived(SokobanPlayer.this,mGame,rank);
        }
    }
    
    public int getStars() {
        return SharedObjects.getCampaignManager().getTotalCurrentStars();
    }

    public int getTrophies() {
        return SharedObjects.getAchievementsController().getClosedAchievementsRewardCount();
    }
    
    /**
     * Sends the id only when the factory's current player has both an id and a name. It uses this
     * player's mUserId.
     */
    private class UpdatePlayerFacebookId extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            String id = params[0];

            SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(mSp);
            if (player != null && player.isUserServerCreated()) {
                SharedObjects.getGameServer().savePlayerFacebookId(mUserId,id);
            }

            return null;
        }
    }
}
