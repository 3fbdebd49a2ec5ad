/*
 * Campaign level game that tracks stage, level and whether the player skipped or asked for help.
 * After play it turns that result into a campaign level state stored through the campaign manager,
 * and into star counts and result text. Stage and level must be set before their getters or the
 * publish key are used, because the getters throw while the initial values remain. Start, end and
 * save do nothing here, and undo is free.
 */
package com.garvonix.garvonix.engine;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.garvonix.campaign.CampaignManager;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.utils.ArrayUtils;

public class SokobanGameLevel extends SokobanGame {
    /**
     * getResultContentNote picks one at random when the level is solved in the board's move count
     * or fewer, without help or skip.
     */
    private static final String[] sPerfectResultString = {
        "Amazing!", "Great!", "Well Done!", "Perfect!", "Excellent!"
    };

    /**
     * 0 for stage and -1 for level mean unset. Stage must be positive; level is zero-based, so
     * level 0 displays as "Level 1".
     */
    private int mStage = 0;
    private int mLevel = -1;
    private boolean mSkipped = false;
    private boolean mHelped = false;

    public int getStage() {
        if (mStage <= 0) {
            throw new RuntimeException("Game stage was not set!");
        }
        return mStage;
    }

    public void setStage(int stage) {
        if (stage <= 0) {
            throw new RuntimeException("Game level cannot be set to value " + stage);
        }
        mStage = stage;
    }

    public int getLevel() {
        if (mLevel < 0) {
            throw new RuntimeException("Game level was not set!");
        }
        return mLevel;
    }

    public void setLevel(int level) {
        if (level < 0) {
            throw new RuntimeException("Game level cannot be set to value " + level);
        }
        mLevel = level;
    }

    @Override
    public String getGameTypeForPublish() {
        // For example, 3 boxes, stage 2 and level 0 give "campaign-3-2-0".
        return "campaign-" + getBoxCount() + "-" + getStage() + "-" + getLevel();
    }

    @Override
    public int getGameType() {
        return TYPE_LEVELS;
    }

    @Override
    public void startGame() {
    }

    @Override
    public void endGame() {
    }

    @Override
    public String getExitAlertTitle(Resources resources) {
        return "Exit the level?";
    }

    @Override
    public String getExitAlertContent(Resources resources) {
        return "You can try the level again any time, but current progress will not be saved.";
    }

    /**
     * Nothing is stored for a level, which is why the exit alert says progress is lost.
     */
    @Override
    public void saveGame(SharedPreferences sharedPreferences) {
    }

    /**
     * Merges the stored state with this run, checking skip first, then help, then moves. Skip only
     * replaces LEVEL_NOT_COMPLETED. Help replaces any state numerically below
     * LEVEL_COMPLETED_2_STAR. Using more moves than the board's figure only upgrades from not
     * completed or skipped. Solving within the board's figure always stores two stars.
     */
    @Override
    public void finalizeLevel() {
        int state = SharedObjects.getCampaignManager().getLevelState(mBoxCount, mStage, mLevel);
        BoardData data = getBoard().getData();
        // The board data's move count serves as the target a run must match for two stars.
        int bestMoves = data.moves;
        if (mSkipped) {
            if (state == CampaignManager.LEVEL_NOT_COMPLETED) state = CampaignManager.LEVEL_SKIP;
        } else if (mHelped) {
            if (state < CampaignManager.LEVEL_COMPLETED_2_STAR) state = CampaignManager.LEVEL_HELP;
        } else if (getGameMoveCount() > bestMoves) {
            if (state == CampaignManager.LEVEL_NOT_COMPLETED || state == CampaignManager.LEVEL_SKIP) state = CampaignManager.LEVEL_COMPLETED_1_STAR; //SOLVED IN MORE THAN BEST MOVES
        } else {
            // For example, with a board figure of 20 and 20 moves played, two stars are stored
            // whatever the earlier state was.
            state = CampaignManager.LEVEL_COMPLETED_2_STAR; //SOLVED IN BEST MOVES WITHOUT HELP
        }

        SharedObjects.getCampaignManager().setLevelState(mBoxCount, mStage, mLevel, state);
    }

    @Override
    public int getResultTitle() {
        return R.string.game_level_result_title;
    }

    @Override
    public String getSubTitle1(Resources resources) {
        return mBoxCount + " Boxes";
    }

    @Override
    public String getSubTitle2(Resources resources) {
        return "Stage " + mStage;
    }

    @Override
    public String getSubTitle3(Resources resources) {
        return "Level " + (mLevel + 1);
    }

    @Override
    public String getResultContentNote(Resources resources) {
        BoardData data = getBoard().getData();
        // With a board figure of 20 and 25 moves played, and no help or skip, the note says the
        // level can be solved in 20 moves.
        return mHelped ? "True hero knows when to ask for help!" :
                mSkipped ? "Level skipped!" :
                        data.moves < getGameMoveCount() ? "Nice!  But,\nthis level can be solved in " + String.valueOf(data.moves) + " moves." :
                                ArrayUtils.getRandomFrom(sPerfectResultString);
    }

    /**
     * Uses the same order as the note: a helped run shows two stars even though finalizeLevel
     * stores LEVEL_HELP for it.
     */
    public int getStarCount() {
        BoardData data = getBoard().getData();
        return mHelped ? 2 :
                mSkipped ? 0 :
                        data.moves < getGameMoveCount() ? 1 : 2;
    }

    @Override
    public boolean isUndoFree() {
        return true;
    }

    /**
     * The skip and help flags are never cleared within this class.
     */
    public void skip() {
        mSkipped = true;
    }

    public void help() {
        mHelped = true;
    }

    public boolean isHelped() {
        return mHelped;
    }
}
