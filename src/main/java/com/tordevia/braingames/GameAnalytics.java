/*
 * Writes analytics calls to the Android debug log under the "Analytics" tag and sends them
 * nowhere. GameApplication creates one through createGameAnalytics, which subclasses can override,
 * and each screen show calls sendScreenView.
 */
package com.tordevia.braingames;

import android.content.Context;
import android.util.Log;

public class GameAnalytics {

    public void sendScreenView(String screenName) {
        Log.d("Analytics", "sendScreenView :: " + screenName);
    }

    public void sendEvent(String screenName, String category, String action) {
        Log.d("Analytics", "sendEvent :: " + screenName + ", " + category + ", " + action);
    }

    public void sendEvent(String screenName, String category, String action, String label) {
        Log.d("Analytics", "sendEvent :: " + screenName + ", " + category + ", " + action + ", " + label);
    }

    public void sendEvent(String screenName, String category, String action, Long value) {
        Log.d("Analytics", "sendEvent :: " + screenName + ", " + category + ", " + action + ", " + value);
    }

    public void sendEvent(String screenName, String category, String action, String label, Long value) {
        Log.d("Analytics", "sendEvent :: " + screenName + ", " + category + ", " + action + ", " + label + ", " + value);
    }

    /**
     * The logged line holds the screen, category and value.
     */
    public void sendTiming(String screenName, String category, String variable, Long value) {
        Log.d("Analytics", "sendTiming :: " + screenName + ", " + category + ", " + value);
    }

    /**
     * Produces the same log line as the four-argument form, without the variable or the label.
     */
    public void sendTiming(String screenName, String category, String variable, Long value, String label) {
        Log.d("Analytics", "sendTiming :: " + screenName + ", " + category + ", " + value);
    }

    /**
     * Has an empty body, so a call here has no effect.
     */
    public void dispatchLocalHits(Context context) {
    }
}
