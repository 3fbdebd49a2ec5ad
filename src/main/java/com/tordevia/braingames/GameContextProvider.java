package com.tordevia.braingames;

/**
 * Static holders that GameApplication and GameActivity set and clear.
 */
public class GameContextProvider {
    // IMPORTANT: DO NOT PUT A REAL CONTEXT HERE!
    // IMPORTANT:After Application Created
    public static GameApplication GameApplication;

    // IMPORTANT: Before Activity Created -> After Activity Destroyed.
    public static GameActivity GameActivity;

    // DON'T PUT MORE CONTEXT HERE...
}
