/*
 * Publishes the current player's gem count as a leaderboard score instead of a played game. Most
 * game hooks return zero or null, and shouldSaveGame keeps the factory from ever storing it. It
 * needs publishing whenever the gem count differs from the value publishGame last recorded in
 * shared preferences. Scores rank highest first and display as plain numbers.
 */
package com.garvonix.garvonix.engine;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.garvonix.server.OrderBy;
import com.garvonix.server.ScoreOrderBy;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;

public class SokobanGameGems extends SokobanGameChallange {
    /**
     * Preference key holding the gem count sent by the last publishGame.
     */
    private static final String SokobanGameGems_Published = "SokobanGameGems_Published";

    public SokobanGameGems() {
        super(null);
    }

    @Override
    public int getGameType() {
        return TYPE_GEMS;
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
        return "Gems";
    }

    @Override
    public long getGameScoreForPublish() {
        return SharedObjects.getSokobanPlayerFactory().getCurrentPlayer().getGems();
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
        return R.drawable.medal;
    }

    @Override
    public boolean shouldSaveGame() {
        return false;
    }

    @Override
    public boolean isGameNeedPublish() {
        // Defaults to 0, so a player who has never published and has zero gems needs no publish.
        int published = SharedObjects.getSharedPreference().getInt(SokobanGameGems_Published, 0);
        // Narrowed to int to match the putInt in publishGame.
        int current = (int)getGameScoreForPublish();

        // Any change, up or down, counts; Trophies only republishes on an increase.
        return published != current;
    }

    @Override
    public void publishGame() {
        SharedPreferences.Editor editor = SharedObjects.getSharedPreference().edit();
        // Reads the gem count again rather than reusing the value compared in isGameNeedPublish.
        editor.putInt(SokobanGameGems_Published, (int)getGameScoreForPublish());
        editor.apply();
    }
}
