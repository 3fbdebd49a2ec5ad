/*
 * Builds an explicit Intent for the stored activity class and hands the stored game to
 * SharedObjects.setCurrentGame, so the game is passed outside the intent itself.
 */
package com.garvonix.garvonix;

import android.content.Context;
import android.content.Intent;

import com.garvonix.garvonix.engine.SokobanGame;

public class GameIntent<T> extends Intent {

    private Class<T> mClass;
    private SokobanGame mGame;


    public GameIntent(Class<T> tClass, SokobanGame game) {
        mClass = tClass;
        mGame = game;
    }

    public Intent build(Context context) {
        Intent intent = new Intent(context, mClass);
        SharedObjects.setCurrentGame(mGame);
        return intent;
    }
}
