/*
 * Builds two sorted, in-memory leaderboards for one challenge, one for all players and one for
 * friends plus the player's own entry, from pages of scores fetched from the game server.
 * initializeLeaderboard must run first to set the game and the player and to clear all lists. Each
 * loadMoreScores call fetches the next page of 1000 and skips users already seen, so each user
 * appears once. Each remaining score is inserted into its sorted place. All state is static and
 * shared by every caller, and hasMore reports whether another page may exist.
 */
package com.garvonix.garvonix.model;

import com.garvonix.server.OrderBy;
import com.garvonix.server.Score;
import com.garvonix.server.ScoreOrderBy;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.SokobanGameChallange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SokobanLeaderboard {

    public static final int ERROR = 0;
    public static final int DONE = 1;
    public static final int MORE = 2;
    private static final int PAGE_SIZE = 1000;

    /**
     * Counts the pages fetched so far. Because reset sets it to 0, the first load requests page 1.
     */
    private static int mPage = 0;
    private static int mState;
    private static SokobanPlayer mPlayer = null;
    private static SokobanGameChallange mGame = null;
    
    private static ArrayList<Score> mScores;
    private static ArrayList<Score> mFriendsScores;
    /**
     * Holds user ids already placed. A user's first score in server order is kept and later ones
     * are dropped.
     */
    private static HashSet<String> mVisited;
    
    
    public synchronized static void initializeLeaderboard(SokobanGameChallange game, SokobanPlayer player) {
        mGame = game;
        mPlayer = player;
        reset();
    }
    
    public static boolean hasMore() {
        return mState == MORE;
    }

    public synchronized static void reset() {
        mPage = 0;
        mState = MORE;
        mVisited = new HashSet<String>();
        mScores = new ArrayList<Score>();
        mFriendsScores = new ArrayList<Score>();
    }

    public synchronized static int loadMoreScores() {
 
        // Without a game and a player no request can be built. The state becomes ERROR, so hasMore
        // returns false.
        if (mPlayer == null || mGame == null || mPage < 0) {
            mState = ERROR;
            return ERROR;
        }
        
        mPage++;

        // The start row is 1-based: page 1 asks for rows 1 to 1000 and page 2 for rows 1001 to
        // 2000.
        List<Score> scores = SharedObjects.getGameServer().getScores(
                mGame.getGameTypeForPublish(),
                mGame.getGameDayForPublish(),
                mGame.getScoresOrderBy(),
                mGame.getScoresOrder(),
                (mPage - 1) * PAGE_SIZE + 1,
                PAGE_SIZE);   

        if (scores == null) {
            // The failed page is fetched again on the next call.
            mPage--;
            mState = ERROR;
            return ERROR;
        }

        HashSet<String> friendsIds = mPlayer.getFriendsIds();

        for(Score score:scores) {
            if (mVisited.contains(score.playerUserId)) {
                continue;
            }

            mVisited.add(score.playerUserId);

            addScoreToList(mScores,score);

            if (friendScore(friendsIds,score)) {
                addScoreToList(mFriendsScores,score);
            }
        }

        // A short page means no rows remain. If the last page is exactly full, this returns MORE,
        // and the next call gets an empty page and returns DONE.
        if (scores.size() < PAGE_SIZE) {
            mState = DONE;
            return DONE;
        }

        mState = MORE;
        return MORE;
    }

    /**
     * A score counts as a friend's when it is the player's own by user id, or when its Facebook id
     * is in the friend set. A null user id only skips the own-score test.
     */
    private static boolean friendScore(HashSet<String> friendsIds, Score score) {
        String id = score.playerFacebookId;
        return ((mPlayer.getUserId() != null) && mPlayer.getUserId().equals(score.playerUserId))
                || friendsIds.contains(id);
    }

    /**
     * The order settings come from the game. An unknown score order throws an unchecked exception,
     * ending the load partway through with the lists partly filled.
     */
    private static void addScoreToList(ArrayList<Score> scores, Score score) {
        ScoreOrderBy scoreOrderBy = mGame.getScoresOrderBy();
        OrderBy orderBy = mGame.getScoresOrder();

        if (ScoreOrderBy.SCORE.equals(scoreOrderBy)) {
            addScoreToListBySCORE(scores,score,orderBy);
        } else if (ScoreOrderBy.SCORE_DATE.equals(scoreOrderBy)) {
            // The first half of a two-part order gives the primary direction and the second half
            // the secondary; for example, DESC_ASC gives DESC then ASC.
            OrderBy primary =
                    (OrderBy.ASC_ASC.equals(orderBy) || OrderBy.ASC_DESC.equals(orderBy)) ?
                            OrderBy.ASC : OrderBy.DESC;
            OrderBy secondary =
                    (OrderBy.ASC_ASC.equals(orderBy) || OrderBy.DESC_ASC.equals(orderBy)) ?
                            OrderBy.ASC : OrderBy.DESC;
            addScoreToListBySCORE_DATE(scores, score, primary, secondary);
        } else {
            throw new RuntimeException("Error loading scores: unknown score order.");
        }
    }

    private static void addScoreToListBySCORE_DATE(ArrayList<Score> scores, Score score, OrderBy first, OrderBy second) {
        // The secondary (date) order is not applied; only the score order is used.
        addScoreToListBySCORE(scores, score, first);
    }

    /**
     * Walks back from the end while the previous entry ranks strictly worse and stops at the first
     * equal or better one, so ties keep their arrival order. For example, inserting 70 into DESC
     * [90, 70, 50] moves past 50, stops at 70 and gives [90, 70, 70, 50].
     */
    private static void addScoreToListBySCORE(ArrayList<Score> scores, Score score, OrderBy orderBy) {
        long scoreValue = score.score;

        int index = scores.size();

        while (index > 0) {
            if (OrderBy.ASC.equals(orderBy)) {
                if (scores.get(index - 1).score <= scoreValue) {
                    break;
                }
            } else if (OrderBy.DESC.equals(orderBy)) {
                if (scores.get(index - 1).score >= scoreValue) {
                    break;
                }
            } else {
                throw new RuntimeException("Error loading scores: unknown order.");
            }

            index--;
        }

        scores.add(index,score);
    }

    /**
     * Returns the live lists, which reset replaces with new ones.
     */
    public static List<Score> getScores() {
        return mScores;
    }

    public static List<Score> getFriendsScores() {
        return mFriendsScores;
    }
}
