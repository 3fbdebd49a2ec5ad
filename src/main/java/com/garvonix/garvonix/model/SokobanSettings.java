/*
 * Static accessors that keep the player's control scheme, speed choice and rate-prompt state in
 * the preference store returned by SharedObjects.getSharedPreference(). The class holds no state
 * of its own. Each getter reads one key with a fixed default. Each setter writes one key through
 * its own editor with apply(), which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.garvonix.garvonix.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvonix.garvonix.SharedObjects;

public class SokobanSettings {
    /**
     * getSelectedControls returns CONTROL_NOT_SELECTED while KEY_CONTROLS_SELECTION_NEW has never
     * been written.
     */
    public static final int CONTROL_NOT_SELECTED = -1;
    public static final int CONTROL_KEYS = 0;
    public static final int CONTROL_SWIPE = 1;
    public static final int CONTROL_BOX_MOVE = 2;

    private static final String KEY_CONTROLS_SELECTION = "KEY_CONTROLS_SELECTION";
    private static final String KEY_CONTROLS_SELECTION_NEW = "KEY_CONTROLS_SELECTION_NEW";
    private static final String KEY_SPEED_SELECTION = "KEY_SPEED_SELECTION";
    private static final String KEY_SHOWE_RATE_NEVER = "KEY_SHOWE_RATE_NEVER";
    private static final String KEY_SHOWED_RATE_UP_FOR = "KEY_SHOWED_RATE_UP_FOR";


    /**
     * Each call makes a fresh Editor, so every setter below saves its single key independently of
     * the others.
     */
    private static SharedPreferences.Editor getPreferencesEditor() {
        return getPreferences().edit();
    }

    private static SharedPreferences getPreferences() {
        return SharedObjects.getSharedPreference();
    }

    public static boolean getIsControlsExplained() {
        return false;
    }

    /**
     * The removal below is queued on every call, not just the first. With no stored value this
     * returns CONTROL_NOT_SELECTED (-1).
     */
    public static int getSelectedControls() {
        SharedPreferences preferences = getPreferences();
        // Drop the legacy selection key; only the new key is used
        preferences.edit().remove(KEY_CONTROLS_SELECTION).apply();
        int controlsSelection = preferences.getInt(KEY_CONTROLS_SELECTION_NEW, CONTROL_NOT_SELECTED);
        return controlsSelection;
    }

    /**
     * Stores the value as given, without checking it against the CONTROL_ constants.
     */
    public static void setControlsSelection(Context context, int controlsSelection) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt(KEY_CONTROLS_SELECTION_NEW, controlsSelection).apply();
    }

    public static int getSelectedSpeed() {
        SharedPreferences preferences = getPreferences();
        // Reads 0 when no speed has been saved yet.
        int speedSelection = preferences.getInt(KEY_SPEED_SELECTION, 0);
        return speedSelection;
    }

    public static void setSpeedSelection(Context context, int speedSelection) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt(KEY_SPEED_SELECTION, speedSelection).apply();
    }

    /**
     * Reads 0 when unset. setShowedRateUsFor overwrites the count rather than adding to it, so a
     * caller that counts must read, add one and write the result back.
     */
    public static int getShowedRateUsFor() {
        SharedPreferences preferences = getPreferences();
        int usedTimes = preferences.getInt(KEY_SHOWED_RATE_UP_FOR, 0);
        return usedTimes;
    }

    public static void setShowedRateUsFor(int times) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt(KEY_SHOWED_RATE_UP_FOR, times).apply();
    }

    public static boolean getShowRateUsNever() {
        // Stays false until setShowRateUsNever(true) has been called.
        return getPreferences().getBoolean(KEY_SHOWE_RATE_NEVER, false);
    }

    public static void setShowRateUsNever(boolean value) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean(KEY_SHOWE_RATE_NEVER, value).apply();
    }
}
