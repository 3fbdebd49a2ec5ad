/*
 * Timed challenge in which the player solves a run of generated boards until a limit set in
 * minutes runs out. finalizeLevel adds each board's moves, time and box counts to running totals,
 * and the game is over once the accumulated time reaches the limit. Board properties for each
 * level come from a Random seeded with the current seed. The seed scramble includes the limit, so
 * sprints of different lengths draw different boards. The published score is the total of good
 * boxes, highest first.
 */
package com.garvonix.garvonix.engine;

import android.content.res.Resources;
import android.os.Parcel;

import com.garvonix.server.OrderBy;
import com.garvonix.server.ScoreOrderBy;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.utils.DateUtils;
import com.garvonix.garvonix.utils.StringUtils;
import com.garvonix.utils.GameTime;

import java.util.Random;

public class SokobanGameSprint extends SokobanGameChallange {
    private boolean mIsChallengeCompleted = false;
    /**
     * getSeedScramble adds the time limit to this value.
     */
    private final static long TYPE_SPRINT_SEED_SCRAMBLE = 123456789;

    public SokobanGameSprint(GameTime gameTime) {
        super(gameTime);
    }

    public SokobanGameSprint(GameTime gameTime, int minutes) {
        super(gameTime);
        // Converts minutes to milliseconds, so 5 becomes 300000.
        setTimeLimit(minutes * 60 * 1000);
    }

    public SokobanGameSprint(GameTime gameTime, Parcel in) {
        super(gameTime, in);
    }

    @Override
    public int getGameType() {
        return TYPE_SPRINT;
    }

    @Override
    public int getGameTypeString() {
        return R.string.game_sprint;
    }

    @Override
    public AutoSokobanBoardBuilder.Properties getGameProperties() {
        // The same seed always yields the same properties.
        Random rand = new Random(getCurrentSeed());
        AutoSokobanBoardBuilder.Properties[] values = AutoSokobanBoardBuilder.Properties.values();
        return values[rand.nextInt(values.length)];
    }

    @Override
    public String getGamePropertiesString(Resources resources) {
        return resources.getString(R.string.game_sprint_properties, DateUtils.millisecondsToMinutes(super.getTimeLimit()));
    }

    @Override
    public long getGameClock() {
        // Remaining time is the limit plus 800 ms, minus the current level's duration and the
        // accumulated total. For example, a limit of 300000, a total of 100000 and a duration of
        // 50000 give 150800. Every read at or past zero clamps to 0 and calls endGame again.
        long clock = getTimeLimit() + 800L - (super.getDuration() + getTotalTime());
        if (clock <= 0) {
            clock = 0;
            endGame();
        }
        return clock;
    }

    @Override
    public int getResultTitle() {
        // Once the game is over, completion picks the win or loss title; before then, a level was
        // cleared with time still left.
        return isGameOver() ?
                isChallengeCompleted() ? R.string.game_sprint_win_challenge_result_title : R.string.game_sprint_lost_challenge_result_title :
                R.string.game_sprint_win_level_result_title;
    }

    @Override
    protected long getSeedScramble() {
        // For example, a 5-minute sprint gives 123456789 + 300000 = 123756789.
        return TYPE_SPRINT_SEED_SCRAMBLE + super.getTimeLimit();
    }

    @Override
    public long getGameTotalTime() {
        long time = getTotalTime();
        // Caps the reported time at the limit when the accumulated time runs past it.
        if (time > getTimeLimit()) {
            time = getTimeLimit();
        }
        return time;
    }

    @Override
    public boolean isGameClockTimeLimit() {
        return true;
    }

    @Override
    public boolean isGameOver() {
        // Counts only accumulated time, so the running level's duration matters only after
        // finalizeLevel adds it.
        return getTimeLimit() <= getTotalTime();
    }

    @Override
    public boolean isChallengeCompleted() {
        return mIsChallengeCompleted;
    }

    @Override
    public boolean isLevelOver() {
        // Ends the level as soon as accumulated time reaches the limit; otherwise the base class
        // decides.
        return getTimeLimit() <= getTotalTime() ? true : super.isLevelOver();
    }

    @Override
    public void finalizeLevel() {
        SokobanBoard board = getBoard();
        if (board != null) {
            // Adds to the totals across levels, whereas a time race overwrites them for its single
            // board.
            setTotalMoveCount(getTotalMoveCount() + board.getMoveCount());
            setTotalTime(getTotalTime() + super.getDuration());
            setTotalBoxCount(getTotalBoxCount() + board.getBoxCount());
            setTotalGoodBoxCount(getTotalGoodBoxCount() + board.getGoodBoxCount());
            // Completed once any level so far, this one included, placed at least one good box.
            mIsChallengeCompleted = getTotalGoodBoxCount() > 0;
        }

        super.finalizeLevel();
    }

    @Override
    public int getGameBackToMenuString() {
        // While time remains and the game is not completed, the menu button text offers more time.
        return !isGameOver() && !isGameCompleted() ?
                R.string.game_sprint_result_back_to_menu_more_time : super.getGameBackToMenuString();
    }

    @Override
    public String getGameTypeForPublish() {
        // The limit in milliseconds, so a 10-minute sprint gives "Sprint,600000"; the factory's
        // save key is built from this.
        return "Sprint," + getTimeLimit();
    }

    @Override
    public long getGameScoreForPublish() {
        return getTotalGoodBoxCount();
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
        return R.drawable.target;
    }

    @Override
    public String getResultContentNote(Resources resources) {
        return !isGameOver() ?
            resources.getString(R.string.game_sprint_result_content_note_level_completed,
                    StringUtils.formatClockMillisString(getTimeLimit() + 800L - super.getTotalTime())):
            super.getResultContentNote(resources);
    }
}
