/*
 * Publishes itself to GameContextProvider from its constructor, turns debug mode off and owns the
 * single LifeCycleManager shared by activities and directors. onCreate then builds the static
 * GameAnalytics through an overridable factory.
 */
package com.tordevia.braingames;

import android.app.Application;

import com.tordevia.braingames.android.lifecycle.LifeCycleManager;
import com.tordevia.braingames.java.utils.DebugUtils;

public abstract class GameApplication extends Application {

    public static GameAnalytics GameAnalytics;
    public final LifeCycleManager LifeCycleManager;

    public GameApplication() {
        // IMPORTANT: DO NOT PUT A REAL CONTEXT HERE!
        GameContextProvider.GameApplication = this;

        // Setup debug mode;
        DebugUtils.setIsDebug(false);

        // Create our manager.
        LifeCycleManager = new LifeCycleManager();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        GameAnalytics = createGameAnalytics();
    }

    /**
     * Subclasses override this to supply another analytics implementation.
     */
    protected GameAnalytics createGameAnalytics() {
        return new GameAnalytics();
    }
}
