/*
 * Owns the game's GameView inside the root FrameLayout. attach builds the view through the
 * subclass factory and inserts it at child index 0, below all screens. setGame then hands the view
 * a model, makes the view its own touch listener and refreshes its assets. attach must run once,
 * before setGame.
 */
package com.tordevia.braingames;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tordevia.braingames.android.lifecycle.LifeCycleSimpleController;
import com.tordevia.braingames.java.utils.Assert;

/**
 * The GameViewController, controls the current GameView
 * and supplies it with the current game model.
 */
public abstract class GameViewController<V extends GameView, M extends GameModel> extends LifeCycleSimpleController {

    protected V mGameView;
    protected M mGameModel;

    public void attach(FrameLayout aRootView) {
        Assert.NotNull(aRootView, "Can't attach to a null parent!");
        // A second attach fails this assertion instead of adding another view.
        Assert.Null(mGameView, "Can't attach, already attached!");

        Context context = aRootView.getContext();

        mGameView = createGameView(context, aRootView);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 keeps the game view under any screens already in the root.
        aRootView.addView(mGameView, 0, layoutParams);
    }

    public void setGame(M aGame) {
        Assert.NotNull(mGameView, "Can't set game model when game view is not alive!");
        Assert.NotNull(aGame, "Can't set null as game model!");

        mGameModel = aGame;
        mGameView.setGameModel(mGameModel);
        // The view starts handling its own touches only once a model has been set.
        mGameView.setOnTouchListener(mGameView);
        mGameView.refreshAssets();
    }

    public M getCurrentGame() {
        return mGameModel;
    }

    public V getGameView() {
        return mGameView;
    }

    protected abstract V createGameView(Context aContext, ViewGroup aRootView);
}
