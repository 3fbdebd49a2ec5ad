/*
 * Hosts a game in one FrameLayout and forwards each Android lifecycle callback, after the
 * superclass call, to the application's shared LifeCycleManager. onCreate publishes the activity
 * in GameContextProvider and measures the screen. It then lets the subclass build the GameDirector
 * before dispatching onCreate, so the director, which registers with the manager in its
 * constructor, receives that first callback. onDestroy clears the published activity. Back presses
 * go to the director first and reach the platform default only when it declines.
 */
package com.tordevia.braingames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tordevia.braingames.android.lifecycle.LifeCycleManager;

public abstract class GameActivity extends Activity {

    /**
     * Set by setupGameDirector during onCreate and null before that, which onBackPressed checks
     * for.
     */
    public GameDirector GameDirector;
    public GamePlatformInfo GamePlatformInfo;

    private LifeCycleManager mLifeCycleManager;
    private FrameLayout mRootView;

    public void reload() {
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create views
        mRootView = new FrameLayout(this);

        // Setup object
        setContentView(mRootView);

        GameContextProvider.GameActivity = this;
        GamePlatformInfo = new GamePlatformInfo(this);
        // Taken from the application rather than created here, so registrations made on it outlive
        // this activity instance.
        mLifeCycleManager = GameContextProvider.GameApplication.LifeCycleManager;

        // Setup main keeper
        setupGameDirector(mRootView);

        // Dispatch on create.
        mLifeCycleManager.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifeCycleManager.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLifeCycleManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLifeCycleManager.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLifeCycleManager.onStop(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mLifeCycleManager.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLifeCycleManager.onDestroy(this);

        // Clean our context
        GameContextProvider.GameActivity = null;
        GamePlatformInfo = null;
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        mLifeCycleManager.onActivityResult(this, aRequestCode, aResultCode, aData);
    }

    @Override
    public void onBackPressed() {
        // When the director returns false, the platform default runs, which normally finishes the
        // activity.
        if (GameDirector != null) {
            boolean backButtonHandled = GameDirector.onBackPressed();
            if (!backButtonHandled) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Empties the root first so the new director and its screens start from no children.
     */
    private void setupGameDirector(FrameLayout aRootView) {
        // Cleanup root view
        aRootView.removeAllViews();

        GameDirector = createNewGameDirector(this, aRootView);
    }

    /**
     * Implemented by each game; it receives the empty root that the director and its screens add
     * their views to.
     */
    protected abstract GameDirector createNewGameDirector(GameActivity aActivity, FrameLayout aRootView);
}
