/*
 * Keeps play counters and connection flags in the app's shared preferences, reached through
 * SharedObjects. onGamePublish adds one to the completed-challenge count and adds the game's time
 * to the total duration, both overall and per game. Per-game keys append the game type and
 * properties string to a base key, so each game variant has its own counters. The login hooks set
 * a flag once and report whether this was the first time. Every read defaults to 0 or false for
 * keys never written.
 */
package com.garvonix.garvonix;

import android.content.SharedPreferences;

import com.garvonix.garvonix.engine.SokobanGameChallange;

/**
 * The statistics manager for the game.
 * Records player statistics, such as completed challenges, how many times
 * each game was completed and how long it took, in the shared preferences.
 */

public class StatisticsManager {

    public static final String GAME_DONE_COUNT = "GAME_DONE_COUNT";
    public static final String GAME_DURATION = "GAME_DURATION";
    public static final String TOTAL_CHALLANGES_DONE_COUNT = "TOTAL_CHALLANGES_DONE_COUNT";
    public static final String TOTAL_CHALLANGES_DURATION = "TOTAL_CHALLANGES_DURATION";

    public static final String FACEBOOK_CONNECTED = "FACEBOOK_CONNECTED";
    public static final String GOOGLE_CONNECTED = "GOOGLE_CONNECTED";

    public void onGamePublish(SokobanGameChallange game) {
        // Only a finished game whose challenge was completed is counted, and any other publish
        // leaves the statistics unchanged.
        if (game.isGameOver() && game.isChallengeCompleted()) {
            increaseValue(TOTAL_CHALLANGES_DONE_COUNT, 1);
            increaseValue(TOTAL_CHALLANGES_DURATION, game.getGameTotalTime());
            // A per-game key has the form base key + type + properties string, for example
            // GAME_DONE_COUNT followed by the type number and that game's property text.
            increaseValue(getGameKey(game, GAME_DONE_COUNT), 1);
            increaseValue(getGameKey(game, GAME_DURATION), game.getGameTotalTime());
        }
    }

    /**
     * Returns true only on the call that first sets the flag, and later calls return false because
     * the flag stays true.
     */
    public boolean onFacebookLogin() {
        boolean facebookLoged = getBoolean(FACEBOOK_CONNECTED);
        if (!facebookLoged) {
            setValue(FACEBOOK_CONNECTED, true);
            return true;
        }
        return false;
    }

    public boolean onGoogleConnected() {
        boolean googleConnected = getBoolean(GOOGLE_CONNECTED);
        if (!googleConnected) {
            setValue(GOOGLE_CONNECTED, true);
            return true;
        }
        return false;
    }

    private void setValue(String key, boolean value){
        // apply updates the in-memory preferences immediately and writes to disk asynchronously.
        getPreferencesEditor().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public int getInt(SokobanGameChallange game, String key) {
        String gameKey = getGameKey(game, key);
        return getPreferences().getInt(gameKey, 0);
    }

    public int getInt(String key) {
        return getPreferences().getInt(key, 0);
    }

    public long getLong(SokobanGameChallange game, String key) {
        String gameKey = getGameKey(game, key);
        return getPreferences().getLong(gameKey, 0);
    }

    private String getGameKey(SokobanGameChallange game, String key) {
        String result = key;
        result += String.valueOf(game.getGameType()) + game.getGamePropertiesString(SharedObjects.getResources());
        return result;
    }

    private void increaseValue(String key, int by) {
        // Read-modify-write with a default of 0, so the first increase of a new key by 1 stores 1.
        int value = getPreferences().getInt(key, 0);
        getPreferencesEditor().putInt(key, value + by).apply();
    }

    /**
     * The long overload is used whenever the increment is a long, and the value is read back as a
     * long.
     */
    private void increaseValue(String key, long by) {
        long value = getPreferences().getLong(key, 0);
        getPreferencesEditor().putLong(key, value + by).apply();
    }

    private static SharedPreferences.Editor getPreferencesEditor() {
        return getPreferences().edit();
    }

    private static SharedPreferences getPreferences() {
        return SharedObjects.getSharedPreference();
    }
}
