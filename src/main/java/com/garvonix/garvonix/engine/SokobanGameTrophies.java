/*
 * Publishes the trophy total from the achievements controller as a leaderboard score instead of a
 * played game. Game hooks return zero or null, and shouldSaveGame keeps the factory from storing
 * it. It needs publishing only when the trophy count exceeds the value that publishGame last
 * stored in shared preferences. Scores rank highest first and display as plain numbers.
 */
package com.garvonix.garvonix.engine;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.garvonix.server.OrderBy;
import com.garvonix.server.ScoreOrderBy;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;

public class SokobanGameTrophies extends SokobanGameChallange {
    /**
     * Preference key holding the trophy count sent by the last publishGame.
     */
    private static final String SokobanGameTrophies_Published = "SokobanGameTrophies_Published";
    /**
     * Within this class, this key is only ever removed, by publishGame.
     */
    private static final String SokobanGameTrophies_Published_value = "SokobanGameTrophies_Published_value";

    public SokobanGameTrophies() {
        super(null);
    }

    @Override
    public int getGameType() {
        return TYPE_TROPHIES;
    }

    @Override
    public int getGameTypeString() {
        return 0;
    }

    @Override
    public String getGamePropertiesString(Resources resources) {
        return null;
    }

    @Override
    public long getGameClock() {
        return 0;
    }

    @Override
    public int getResultTitle() {
        return 0;
    }

    @Override
    protected long getSeedScramble() {
        return 0;
    }

    @Override
    public String getGameTypeForPublish() {
        return "Trophies";
    }

    @Override
    public long getGameScoreForPublish() {
        return SharedObjects.getAchievementsController().getTrophies();
    }

    @Override
    public int getGameDayForPublish() {
        return 1;
    }


    @Override
    public ScoreOrderBy getScoresOrderBy() {
        return ScoreOrderBy.SCORE;
    }

    @Override
    public OrderBy getScoresOrder() {
        return OrderBy.DESC;
    }

    @Override
    public String formatScoreToDisplay(Long score) {
        return String.valueOf(score);
    }

    @Override
    public int getScoreIcon() {
        return R.drawable.trophy;
    }

    @Override
    public boolean shouldSaveGame() {
        return false;
    }

    @Override
    public boolean isGameNeedPublish() {
        // Defaults to 0, so the first publish happens once at least one trophy is earned.
        long published = SharedObjects.getSharedPreference().getLong(SokobanGameTrophies_Published, 0);
        long current = getGameScoreForPublish();

        // Strictly greater, so a drop in the count never triggers a republish, unlike Gems.
        return published < current;
    }

    @Override
    public void publishGame() {
        SharedPreferences.Editor editor = SharedObjects.getSharedPreference().edit();
        editor.putLong(SokobanGameTrophies_Published, getGameScoreForPublish());
        // The removal goes into the same editor as the new count, so both changes are applied
        // together.
        editor.remove(SokobanGameTrophies_Published_value);
        editor.apply();
    }
}
