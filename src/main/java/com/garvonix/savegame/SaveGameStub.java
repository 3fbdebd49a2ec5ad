/*
 * Fulfils the save-game contract without doing anything: saves and loads return at once and never
 * call their callbacks, the blocking save returns null instead of a Result, and activity results
 * are always reported as not handled, so callers keep routing them elsewhere.
 */
package com.garvonix.savegame;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.tordevia.braingames.GameActivity;

public class SaveGameStub implements SaveGameManager {
    @Override
    public void saveGame(Object gameData, SaveGameCallback callback) {
    }

    @Override
    public void saveGame(Object gameData, ViewGroup container, SaveGameCallback callback) {
    }

    @Override
    public SaveGameCallback.Result saveGame(Object gameData) {
        return null;
    }

    @Override
    public void showSavedGamesUI(Activity activity) {
    }

    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        return false;
    }

    @Override
    public void loadGame(GameActivity activity, LoadGameCallback callback) {
    }
}
