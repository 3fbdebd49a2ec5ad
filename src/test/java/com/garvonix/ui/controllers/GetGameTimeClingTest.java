/*
 * Checks what the game-time loader returns for challenges saved on an earlier day. The test saves
 * yesterday's four time races and three sprints with given states, publishes each day's scores so
 * that list order is rank order, then starts the loader and collects its challenge list through
 * the callback. The joined type, rank and gems of every challenge must match one expected string,
 * covering ranked challenges and the two that get null or -1 values.
 */
package com.garvonix.ui.controllers;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.garvonix.garvonix.GameHost;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.*;
import com.garvonix.server.GameServer;
import com.garvonix.utils.GameTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The loader's earlier days' results: each saved challenge's rank on the server and the gems that rank gives a player of 5 gems. */
@RunWith(RobolectricTestRunner.class)
public class GetGameTimeClingTest {
    /**
     * Set by the loader's success callback and polled by idleUntil, so it stays null until the
     * loader finishes.
     */
    List<SokobanGameChallange> results;

    @Test
    public void earlierDaysRanksAndGems() {
        GameHost host = GameHost.start();
        SharedPreferences sp = SharedObjects.getSharedPreference();
        String me = SharedObjects.getSokobanPlayerFactory().createNewSokobanPlayer(sp).getUserId();
        // The current player is given 5 gems, the same value published for "me" below.
        SharedObjects.getSokobanPlayerFactory().getCurrentPlayer().addGems(5);
        GameServer server = SharedObjects.getGameServer();
        // One day of milliseconds earlier, so every game below belongs to the previous day.
        GameTime yesterday = new GameTime(server.getGameTime().currentTimeMillis() - 86400000L);
        // per race of 2..5 boxes, then sprint of 5, 10, 20 minutes: its state, then the day's scores in rank order as "gems" or "me"
        String[][] days = {{"4", "me", "5", "9", "0"}, {"4", "3", "me", "4"}, {"2", "6", "0", "me"}, {"4", "0", "9", "5", "me"},
                {"4"}, {"1"}, {"2", "1", "2", "3", "4", "me"}};
        for (int i = 0; i < days.length; i++) {
            // Indexes 0 to 3 are time races built from the board properties in order, and 4 to 6
            // are sprints of 5 << 0, 5 << 1 and 5 << 2, that is 5, 10 and 20, which appear as
            // 300000, 600000 and 1200000 in the result.
            SokobanGameChallange game = i < 4 ? new SokobanGameTimeRace(yesterday, AutoSokobanBoardBuilder.Properties.values()[i])
                    : new SokobanGameSprint(yesterday, 5 << (i - 4));
            game.setStartSeedToday();
            game.setGameState(Integer.parseInt(days[i][0]));
            SokobanGameFactory.saveGame(game, sp);
            for (int j = 1; j < days[i].length; j++) {
                boolean mine = days[i][j].equals("me");
                // Race scores rise with j and sprint scores fall from 9, so list order is rank
                // order either way; the first race has "me" at j 1, score 1, giving rank 1, and
                // the 20-minute sprint has "me" at j 6, score 4, below scores 9 to 5, giving rank
                // 5.
                server.publishScore(mine ? me : server.createNewPlayer(), 0, game.getGameTypeForPublish(), game.getGameDayForPublish(),
                        i < 4 ? j : 10 - j, mine ? 5 : Integer.parseInt(days[i][j]));
            }
        }
        host.director().showGetGameTimeLoader(false, new GetGameTimeCling.Callback() {
            @Override
            public void onSuccess(GameTime time, List<SokobanGameChallange> challenges) {
                results = challenges;
            }

            @Override
            public void onFail() {
            }
        });
        host.idleUntil(() -> results != null);
        String got = "";
        for (SokobanGameChallange game : results) {
            got += game.getGameTypeForPublish() + " " + game.getResultRank() + " " + game.getResultGems() + ";";
        }
        // The 5-minute sprint, state 4 with no scores, yields null rank and gems, and the
        // 10-minute one, state 1, yields -1 for both.
        assertEquals("TimeRace,2 1 7;TimeRace,3 2 2;TimeRace,4 3 2;TimeRace,5 4 1;Sprint,300000 null null;Sprint,600000 -1 -1;Sprint,1200000 5 1;", got);
        host.finish();
    }
}
