/*
 * Wraps one achievement's fixed name, description, target and reward, and persists whether it has
 * been closed as an integer in the shared preferences under a key built from the achievement key.
 * Subclasses supply the progress value. Completion compares that value to the target, while
 * closing is a separate stored flag.
 */
package com.garvonix.achievements;

import android.content.SharedPreferences;

import com.garvonix.garvonix.SharedObjects;

public abstract class AchievementBase {

    private static final String KEY_PREFIX = "achievement_";
    private static final int STATUS_CLOSED = 1;
    private static final int STATUS_OPENED = 0;
    private final String mName;
    private final String mDescription;
    private final String mKey;
    private final int mTargetValue;
    private final int mReward;

    public AchievementBase(String name, String description, int targetValue, int reward, String key) {
        mName = name;
        mDescription = description;
        mKey = key;
        mTargetValue = targetValue;
        mReward = reward;
    }

    public int getReward() {
        return mReward;
    }

    public boolean isClosed() {
        int status = getStatus();
        return status == STATUS_CLOSED;
    }

    public void close(){
        setStatus(STATUS_CLOSED);
    }

    private void setStatus(int status) {
        String key = getAchievementKey();
        SharedPreferences.Editor editor = SharedObjects.getSharedPreference().edit();
        // apply updates the in-memory preferences at once, so a later isClosed sees the new status
        // even before the disk write finishes.
        editor.putInt(key,status).apply();
    }


    private int getStatus(){
        String key = getAchievementKey();
        // A missing key reads as opened, so an achievement with no stored status starts open.
        int status = SharedObjects.getSharedPreference().getInt(key, STATUS_OPENED);
        return status;
    }

    private String getAchievementKey() {
        return KEY_PREFIX + mKey;
    }

    public boolean isCompleted(){
        return getCurrentValue() >= getTargetValue();
    }

    public int getTargetValue(){
        return mTargetValue;
    }
    public String getName(){
        return mName;
    }
    public String getDescription(){
        return mDescription;
    }

    /**
     * Caps progress at the target for display; for example, 750 of 500 stars shows as 500.
     */
    public int getCurrentValueForView(){
        int currValue = getCurrentValue();
        if(currValue > mTargetValue){
            currValue = mTargetValue;
        }
        return currValue;
    }

    protected abstract int getCurrentValue();
}
