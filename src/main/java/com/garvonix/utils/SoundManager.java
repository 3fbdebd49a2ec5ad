/*
 * Plays a fixed set of game sound effects through one shared SoundPool, gated by a boolean
 * preference that defaults to on. init creates and loads the pool only while sound is on, and
 * releases it once sound is off. setIsOn stores the preference and reruns init, and playSound does
 * nothing while no pool exists.
 */
package com.garvonix.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;

public class SoundManager {

    public static final String SOUND_ON = "SOUND_MANAGER_SOUND_ON";

    private static SoundPool mSoundPool;
    private static int[] mSoundIds;

    /**
     * These values index mSoundIds, which has five slots, so each must stay distinct and between 0
     * and 4.
     */
    public static int SOUND_PUSH1 = 0;
    public static int SOUND_PUSH2 = 1;
    public static int SOUND_PUSH3 = 2;
    public static int SOUND_STEPS1 = 3;
    public static int SOUND_STEPS_MAGIC = 4;

    public static void init(Context context) {
        if (mSoundPool == null && isOn()) {
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            mSoundIds = new int[5];
            mSoundIds[SOUND_PUSH1] = mSoundPool.load(context, R.raw.push1, 1);
            mSoundIds[SOUND_PUSH2] = mSoundPool.load(context, R.raw.push2, 1);
            mSoundIds[SOUND_PUSH3] = mSoundPool.load(context, R.raw.push3, 1);
            mSoundIds[SOUND_STEPS1] = mSoundPool.load(context, R.raw.playersteps, 2);
            mSoundIds[SOUND_STEPS_MAGIC] = mSoundPool.load(context, R.raw.magic_walk, 2);
        } else if (mSoundPool != null && !isOn()) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    public static void playSound(int sound, float boost) {
        if (mSoundPool != null) {
            // A boost of 0 gives rate 2, a boost of 1 plays at normal speed, and a boost of 1.5
            // gives rate 0.5.
            mSoundPool.play(
                    mSoundIds[sound],
                    1,
                    1,
                    1,
                    0,  //number of times to repeat the sound. If you put -1 it'll repeat the sound (loop) indefinitely
                    2 - boost); //rate - from 0.5 to 2
        }
    }

    public static boolean isOn() {
        return SharedObjects.getSharedPreference().getBoolean(SOUND_ON, true);
    }

    public static void setIsOn(boolean isOn) {
        // apply updates the in-memory preference at once, so init already reads the new value.
        SharedObjects.getSharedPreference().edit().putBoolean(SOUND_ON, isOn).apply();
        SoundManager.init(SharedObjects.getContext());
    }

}
