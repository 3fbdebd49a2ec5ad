/*
 * Reads the default display's width and height in pixels once, when built from the activity in
 * onCreate, and returns those stored values afterwards. The values stay as first read.
 */
package com.tordevia.braingames;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class GamePlatformInfo {

    // Init in constructor
    public GamePlatformInfo(GameActivity activity) {
        setupScreenSize(activity);
    }

    /*
    Screen Size
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private void setupScreenSize(Activity aActivity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = aActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // Raw pixels, not density-independent units.
        mScreenHeight = metrics.heightPixels;
        mScreenWidth = metrics.widthPixels;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }
}
