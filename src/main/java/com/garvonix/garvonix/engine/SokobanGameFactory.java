/*
 * Stores challenge games in SharedPreferences by writing each one into an Android Parcel,
 * Base64-encoding the marshalled bytes and keeping the text under a key built from the game's
 * publish type. getGame and isGameCompleted read that entry back and fall back to the caller's
 * object when nothing is stored. getChallengesResults and clearChallengesResults walk a fixed
 * array of template challenges, decode each stored game and compare its publish day with the
 * template's day. The key depends only on the publish type, so a later save of the same type
 * replaces the earlier one. The templates are static objects, and these scans change them in place
 * through setGameTime and setStartSeedToday.
 */
package com.garvonix.garvonix.engine;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.garvonix.utils.GameTime;

import java.util.ArrayList;
import java.util.List;

public class SokobanGameFactory {
    private static final String PREF_PREFIX = "SokobanGameFactory_";
    /**
     * Four time races, one per board property, and four sprints of 5, 10, 20 and 40 minutes. They
     * are built with a null game time, which getChallengesResults sets before using them.
     */
    private final static SokobanGameChallange[] GAMES = new SokobanGameChallange[] {
            new SokobanGameTimeRace(null, AutoSokobanBoardBuilder.Properties.TWO),
            new SokobanGameTimeRace(null, AutoSokobanBoardBuilder.Properties.THREE),
            new SokobanGameTimeRace(null, AutoSokobanBoardBuilder.Properties.FOUR),
            new SokobanGameTimeRace(null, AutoSokobanBoardBuilder.Properties.FIVE),
            new SokobanGameSprint(null, 5),
            new SokobanGameSprint(null, 10),
            new SokobanGameSprint(null, 20),
            new SokobanGameSprint(null, 40),
    };

    public static void saveGame(SokobanGameChallange game, SharedPreferences sp) {
        // Returns without writing when the game opts out; Gems and Trophies always do.
        if (!game.shouldSaveGame())
            return;
        Parcel p = Parcel.obtain();
        byte[] bytes;
        try {
            // writeValue records the object's type along with its data, so readValue in decodeGame
            // can rebuild the same subclass.
            p.writeValue(game);
            bytes = p.marshall();
        } finally {
            // Recycling in finally returns the parcel to the pool even if marshalling throws;
            // bytes already holds its own copy.
            p.recycle();
        }

        String gameKey = getKey(game);
        // decodeGame must use the same flag to read the text back.
        String encodedbytes = Base64.encodeToString(bytes, Base64.DEFAULT);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(gameKey, encodedbytes);
        editor.apply();
    }

    public static SokobanGameChallange getGame(SokobanGameChallange game, SharedPreferences sp) {
        String encodedbytes = getGameFromCache(game, sp);
        // With nothing stored, the caller's own object is returned, not a copy.
        return encodedbytes != null ? decodeGame(encodedbytes) : game;
    }

    public static boolean isGameCompleted(SokobanGameChallange source, SharedPreferences sp) {
        SokobanGameChallange lastGame = getGame(source, sp);
        return lastGame.isGameCompleted();
    }

    private static String getGameFromCache(SokobanGameChallange game, SharedPreferences sp) {
        String gameKey = getKey(game);
        return sp.getString(gameKey, null);
    }

    private static void deleteGameFromCache(SokobanGameChallange game, SharedPreferences sp) {
        String gameKey = getKey(game);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(gameKey);
        editor.apply();
    }

    private static SokobanGameChallange decodeGame(String encodedbytes) {
        byte[] bytes = Base64.decode(encodedbytes, Base64.DEFAULT);
        Parcel p = Parcel.obtain();
        SokobanGameChallange result;
        try {
            p.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so it must be rewound
            // before readValue can read anything.
            p.setDataPosition(0);
            // The class loader lets readValue resolve the subclass that saveGame wrote.
            result = (SokobanGameChallange) p.readValue(SokobanGameChallange.class.getClassLoader());
        } finally {
            p.recycle();
        }
        return result;
    }


    /**
     * Returns each stored game whose publish day is earlier than the template's day after
     * setStartSeedToday. For example, a stored day of 5 against a template day of 6 is returned,
     * while a stored day of 6 is left out.
     */
    public static List<SokobanGameChallange> getChallengesResults(GameTime gameTime, SharedPreferences sp) {
        ArrayList<SokobanGameChallange> results = new ArrayList<SokobanGameChallange>();
        for (SokobanGameChallange game : GAMES) {
            game.setGameTime(gameTime);
            String encodedbytes = getGameFromCache(game, sp);
            if (encodedbytes != null) {
                SokobanGameChallange sokobanGame = decodeGame(encodedbytes);
                game.setStartSeedToday();
                if (sokobanGame.getGameDayForPublish() < game.getGameDayForPublish()) {
                    results.add(sokobanGame);
                }
            }
        }
        return results;
    }

    /**
     * Applies the same day comparison as getChallengesResults but deletes the older entries. It
     * does not set game time, so the templates keep whatever an earlier call left in them.
     */
    public static void clearChallengesResults(SharedPreferences sp) {
        for (SokobanGameChallange game : GAMES) {
            String encodedbytes = getGameFromCache(game, sp);
            if (encodedbytes != null) {
                SokobanGameChallange sokobanGame = decodeGame(encodedbytes);
                game.setStartSeedToday();
                if (sokobanGame.getGameDayForPublish() < game.getGameDayForPublish()) {
                    deleteGameFromCache(sokobanGame, sp);
                }
            }
        }
    }

    private static String getKey(SokobanGameChallange game) {
        // For example, a 5-minute sprint maps to "SokobanGameFactory_Sprint,300000".
        return PREF_PREFIX + game.getGameTypeForPublish();
    }
}
