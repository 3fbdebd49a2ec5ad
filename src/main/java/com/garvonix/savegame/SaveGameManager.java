/*
 * Defines how game state is saved and restored: a blocking save that returns a result,
 * asynchronous saves and loads that report through one-method callbacks (optionally with an
 * on-screen indicator in a given container), and a saved-games screen whose outcome comes back
 * through onActivityResult.
 */
package com.garvonix.savegame;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.tordevia.braingames.GameActivity;

public interface SaveGameManager {
    interface SaveGameCallback {
        void onSaveGameCompleted(Result result);

        enum Result {
            SUCCESS
        }
    }

    interface LoadGameCallback {
        void onLoadGameCompleted(Result result);

        enum Result {
            SUCCESS
        }
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent intent);

    SaveGameCallback.Result saveGame(Object gameData);

    void saveGame(Object gameData, SaveGameCallback callback);

    void saveGame(Object gameData, ViewGroup container, SaveGameCallback callback);

    void loadGame(GameActivity activity, LoadGameCallback callback);

    void showSavedGamesUI(Activity activity);
}
