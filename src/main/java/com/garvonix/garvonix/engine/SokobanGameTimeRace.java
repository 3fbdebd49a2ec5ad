/*
 * Single-board challenge timed upward. The board size comes from the properties given at
 * construction, and the clock shows the elapsed duration. When the board ends, its moves, time and
 * box counts replace the totals. The published score is the total time, lowest first, shown as a
 * clock string. Because the publish type includes the storage value, each board size gets its own
 * leaderboard and its own save key.
 */
package com.garvonix.garvonix.engine;

import android.content.res.Resources;
import android.os.Parcel;

import com.garvonix.server.OrderBy;
import com.garvonix.server.ScoreOrderBy;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.utils.StringUtils;
import com.garvonix.utils.GameTime;

public class SokobanGameTimeRace extends SokobanGameChallange {
    /**
     * getSeedScramble returns this for every board size, whereas a sprint adds its limit.
     */
    private final static long TYPE_TIME_RACE_SEED_SCRAMBLE = 0;

    public SokobanGameTimeRace(GameTime gameTime) {
        super(gameTime);
    }

    public SokobanGameTimeRace(GameTime gameTime, AutoSokobanBoardBuilder.Properties properties) {
        super(gameTime);
        // Fixes the board properties, which the constructor that takes only a GameTime leaves
        // unset here.
        setGameProperties(properties);
    }

    public SokobanGameTimeRace(GameTime gameTime, Parcel in) {
        super(gameTime, in);
    }

    @Override
    public int getGameType() {
        return TYPE_TIME_RACE;
    }

    @Override
    public int getGameTypeString() {
        return R.string.game_time_race;
    }

    @Override
    public AutoSokobanBoardBuilder.Properties getGameProperties() {
        return super.getGameProperties();
    }

    @Override
    public String getGamePropertiesString(Resources resources) {
        return resources.getString(R.string.game_time_race_properties, super.getGameProperties().storage);
    }

    @Override
    public long getGameClock() {
        // Counts up from the level's start rather than down from a limit.
        return super.getDuration();
    }

    @Override
    public int getResultTitle() {
        return R.string.game_time_race_win_challenge_result_title;
    }

    @Override
    protected long getSeedScramble() {
        return TYPE_TIME_RACE_SEED_SCRAMBLE;
    }

    @Override
    public void finalizeLevel() {
        SokobanBoard board = getBoard();
        if (board != null) {
            // The totals are set, not added, because a time race has only one board.
            setTotalMoveCount(board.getMoveCount());
            setTotalTime(getDuration());
            setTotalBoxCount(board.getBoxCount());
            setTotalGoodBoxCount(board.getGoodBoxCount());
        }
        super.finalizeLevel();
    }

    @Override
    public String getGameTypeForPublish() {
        // For example, properties whose storage is 3 give "TimeRace,3".
        return "TimeRace," + String.valueOf(super.getGameProperties().storage);
    }

    @Override
    public long getGameScoreForPublish() {
        return getTotalTime();
    }


    @Override
    public ScoreOrderBy getScoresOrderBy() {
        return ScoreOrderBy.SCORE;
    }

    @Override
    public OrderBy getScoresOrder() {
        // Ascending, so shorter times rank higher.
        return OrderBy.ASC;
    }

    @Override
    public String formatScoreToDisplay(Long score) {
        return StringUtils.formatClockMillisString(score);
    }

    @Override
    public int getScoreIcon() {
        return R.drawable.time_icon;
    }
}
