/*
 * Creates and caches one current SokobanPlayer, based on a user id stored in SharedPreferences.
 * getCurrentPlayer builds it lazily, with or without a stored id. createNewSokobanPlayer checks a
 * stored id with the game server and drops it when the server no longer knows it. It then asks the
 * server for a new id when the player lacks an id or a saved name.
 */
package com.garvonix.garvonix.model;

import android.content.SharedPreferences;

import com.tordevia.braingames.GameApplication;
import com.garvonix.server.GameServer;
import com.garvonix.garvonix.SharedObjects;

public class SokobanPlayerFactory {
    private static final String TAG = "SH." + SokobanPlayerFactory.class.getSimpleName();
    private static final String PREF_USERID = "SokobanPlayerFactory_userid";
    private static final java.lang.String PREF_USERNAME_OLD = "SokobanPlayerFactory_username";

    private SokobanPlayer mSokobanPlayer = null;
    
    public boolean isOldUser(SharedPreferences sp) {
        return sp.getString(PREF_USERNAME_OLD,null) != null;
    }

    public void clearOldUser(SharedPreferences sp) {
        sp.edit().remove(PREF_USERNAME_OLD).apply();
    }


    /**
     * Removes the stored id and the cached player, so the next getCurrentPlayer builds a player
     * without an id. The removed id is sent to analytics.
     */
    public void clearNewUser(SharedPreferences sp) {
        String id = sp.getString(PREF_USERID, null);
        sp.edit().remove(PREF_USERID).apply();
        mSokobanPlayer = null;
        GameApplication.GameAnalytics.sendEvent("SokobanPlayerFactory", "ClearNewUser", id);
    }

    /**
     * Once cached, the same player is returned even when a different SharedPreferences is passed
     * later.
     */
    public SokobanPlayer getCurrentPlayer(SharedPreferences sp) {
        if (mSokobanPlayer == null) {
            String userId = sp.getString(PREF_USERID, null);
            if (userId != null) {
                mSokobanPlayer = new SokobanPlayer(userId,sp);
            } else {
                mSokobanPlayer = new SokobanPlayer(sp);
            }
        }
        return mSokobanPlayer;
    }

    public synchronized SokobanPlayer createNewSokobanPlayer(SharedPreferences sp) {

        // A stored id is loaded first, so its account is checked rather than replaced.
        if (mSokobanPlayer == null && sp.getString(PREF_USERID, null) != null) {
            getCurrentPlayer(sp);
        }

        if (mSokobanPlayer != null) {
            String id = mSokobanPlayer.getUserId();

            if (id != null) {
                GameServer gameServer = SharedObjects.getGameServer();
                Boolean foundInServer = gameServer.isPlayerExists(id);

                // A null answer returns null and leaves the stored id and the cached player
                // unchanged.
                if (foundInServer == null) {
                    return null;
                }

                if (!foundInServer) {
                    clearNewUser(sp);
                }
            }
        }

        // Also reached when an id exists but no name is saved, since isUserServerCreated needs
        // both; a new id then replaces the old one. If the server gives no id, the previous cached
        // player, possibly null, is returned.
        if (mSokobanPlayer == null || !mSokobanPlayer.isUserServerCreated()) {
            String userId = createNewPlayer(sp);
            if (userId != null) {
                mSokobanPlayer = new SokobanPlayer(userId, sp);
            }
        }
        
        return mSokobanPlayer;
    }

    /**
     * The new id is committed synchronously before the caller builds the player from it.
     */
    private static String createNewPlayer(SharedPreferences sp) {
        GameServer gameServer = SharedObjects.getGameServer();
        String userid = gameServer.createNewPlayer();
        
        if (userid != null) {
            
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PREF_USERID, userid);
            editor.commit();
        }
        return userid;
    }

    public SokobanPlayer getCurrentPlayer() {
        return getCurrentPlayer(SharedObjects.getSharedPreference());
    }
}
