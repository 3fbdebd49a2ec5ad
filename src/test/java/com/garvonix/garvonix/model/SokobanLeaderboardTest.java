/*
 * Publishes scores to ParseGameServer for players made on the spot and reads them back through
 * SokobanLeaderboard. Its static state is set by initializeLeaderboard, given a game that
 * overrides only the score order and direction, and is then filled page by page by loadMoreScores.
 * loadMoreScores answers DONE, MORE or ERROR, hasMore tells whether another page is due, and
 * getScores and getFriendsScores return the merged lists. Each test starts from a reset server and
 * a new player named me.
 */
package com.garvonix.garvonix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.SokobanGameGems;
import com.garvonix.server.GameServer;
import com.garvonix.server.OrderBy;
import com.garvonix.server.ParseGameServer;
import com.garvonix.server.Score;
import com.garvonix.server.ScoreOrderBy;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** How SokobanLeaderboard merges the server's pages: order, ties, one score per user, the end, friends. */
@RunWith(RobolectricTestRunner.class)
public class SokobanLeaderboardTest {
    GameServer server;
    /**
     * me is the leaderboard's own player, and its Facebook friends list decides getFriendsScores.
     */
    SokobanPlayer me;

    @Before
    public void setUp() {
        ParseGameServer.reset();
        server = SharedObjects.getGameServer();
        me = new SokobanPlayer(player("me", null), SharedObjects.getSharedPreference());
    }

    /**
     * Registers a player on the server, names it and links a Facebook id only when one is given,
     * then returns the server's id for it.
     */
    String player(String name, String facebookId) {
        String id = server.createNewPlayer();
        server.setPlayerName(id, name);
        if (facebookId != null) server.savePlayerFacebookId(id, facebookId);
        return id;
    }

    /**
     * The anonymous game overrides only the two order methods, so the same scores can be read
     * under each order; the first page's status is returned.
     */
    int load(ScoreOrderBy by, OrderBy order) {
        SokobanLeaderboard.initializeLeaderboard(new SokobanGameGems() {
            @Override
            public ScoreOrderBy getScoresOrderBy() {
                return by;
            }

            @Override
            public OrderBy getScoresOrder() {
                return order;
            }
        }, me);
        return SokobanLeaderboard.loadMoreScores();
    }

    static String names(List<Score> scores) {
        StringBuilder b = new StringBuilder();
        for (Score s : scores) b.append(s.playerName);
        return b.toString();
    }

    @Test
    public void orderByScoreAndByScoreThenDateKeepsEqualScoresInArrivalOrder() {
        // Players a, b, c and d publish 5, 3, 5 and 9 in that order, so a and c tie, with a
        // arriving first.
        for (String name : new String[] {"a5", "b3", "c5", "d9"}) {
            server.publishScore(player(name.substring(0, 1), null), 0, "Gems", 1, name.charAt(1) - '0', 1);
        }
        // By score alone, and with the date ascending, the tied a and c stay in arrival order;
        // with the date descending the later c comes before a.
        String[][] cases = {{"SCORE", "ASC", "bacd"}, {"SCORE", "DESC", "dacb"}, {"SCORE_DATE", "ASC_ASC", "bacd"},
                {"SCORE_DATE", "ASC_DESC", "bcad"}, {"SCORE_DATE", "DESC_ASC", "dacb"}, {"SCORE_DATE", "DESC_DESC", "dcab"}};
        for (String[] c : cases) {
            assertEquals(SokobanLeaderboard.DONE, load(ScoreOrderBy.valueOf(c[0]), OrderBy.valueOf(c[1])));
            assertEquals(c[0] + " " + c[1], c[2], names(SokobanLeaderboard.getScores()));
        }
    }

    @Test
    public void fullPageAsksForMoreThenShortPageEndsAndEachUserKeepsFirstScore() {
        String first = player("first", null);
        server.publishScore(first, 0, "Gems", 1, 5000, 1);
        // Together with first, these are 1001 scores from different players, more than the first
        // page returns, so loading stops with MORE.
        for (int i = 1; i <= 1000; i++) {
            server.publishScore(player("p" + i, null), 0, "Gems", 1, 5000 - i, 1);
        }
        assertEquals(SokobanLeaderboard.MORE, load(ScoreOrderBy.SCORE, OrderBy.DESC));
        assertTrue(SokobanLeaderboard.hasMore());
        // first's second, lower score is kept out of the merged list: only its 5000 from the first
        // page stays, as the checks below show.
        server.publishScore(first, 0, "Gems", 1, 1, 1);
        server.publishScore(player("last", null), 0, "Gems", 1, 0, 1);
        // a failed page is asked for again
        ParseGameServer.offline = true;
        assertEquals(SokobanLeaderboard.ERROR, SokobanLeaderboard.loadMoreScores());
        ParseGameServer.offline = false;
        // After the error the next call finishes the load with DONE, and hasMore becomes false.
        assertEquals(SokobanLeaderboard.DONE, SokobanLeaderboard.loadMoreScores());
        assertFalse(SokobanLeaderboard.hasMore());
        List<Score> scores = SokobanLeaderboard.getScores();
        assertEquals(1001, scores.size());
        assertEquals("first", scores.get(0).playerName);
        assertEquals(5000, scores.get(0).score);
        assertEquals("last", scores.get(1000).playerName);
    }

    @Test
    public void friendsAreFacebookFriendsAndThePlayer() throws Exception {
        // Only 2000 of the linked ids is in me's friends list, and 2001 has no player at all. me
        // counts as a friend without any id.
        server.publishScore(player("friend", "2000"), 0, "Gems", 1, 30, 1);
        server.publishScore(player("stranger", "3000"), 0, "Gems", 1, 20, 1);
        server.publishScore(player("nofacebook", null), 0, "Gems", 1, 15, 1);
        server.publishScore(me.getUserId(), 0, "Gems", 1, 10, 1);
        me.setFBFriends(new JSONArray("[{\"id\":\"2000\"},{\"id\":\"2001\"}]"));
        load(ScoreOrderBy.SCORE, OrderBy.DESC);
        assertEquals("friendme", names(SokobanLeaderboard.getFriendsScores()));
        // The full list keeps all four in score order, and the friends list is that same order
        // narrowed to friend and me.
        assertEquals("friendstrangernofacebookme", names(SokobanLeaderboard.getScores()));
    }
}
