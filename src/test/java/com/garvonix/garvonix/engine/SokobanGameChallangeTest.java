/*
 * Checks the timed challenges, SokobanGameTimeRace and SokobanGameSprint, each built on a GameTime
 * fixed at a given millisecond so that seeds and day numbers are fixed. The helpers seed each game
 * from its day and give it a three-cell board that one right move solves. The tests follow a game
 * from seeding, through the clock, penalties and level ends, to publishing through SokobanPlayer
 * and ParseGameServer. They also cover saving and reloading through SokobanGameFactory and shared
 * preferences, where a stored game of the same day is returned in place of the one asked with.
 */
package com.garvonix.garvonix.engine;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.server.ParseGameServer;
import com.garvonix.utils.GameTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The challenges' rules: the day's seeds, the clock and totals, publishing, saved challenges. */
@RunWith(RobolectricTestRunner.class)
public class SokobanGameChallangeTest {
    /**
     * DAY is one day in milliseconds. DEC2 lies on a day boundary, since a race built one second
     * before the next boundary still seeds from it.
     */
    static final long DAY = 86400000L, DEC2 = 1827705600000L;

    static SokobanGameTimeRace race(long at) {
        SokobanGameTimeRace race = new SokobanGameTimeRace(new GameTime(at), AutoSokobanBoardBuilder.Properties.TWO);
        // The start seed is the game's time rounded down to its day, so every race built on the
        // same day shares it.
        race.setStartSeedToday();
        return race;
    }

    static SokobanGameSprint sprint(long at, int minutes) {
        SokobanGameSprint sprint = new SokobanGameSprint(new GameTime(at), minutes);
        sprint.setStartSeedToday();
        return sprint;
    }

    /** Player, box, storage in a row: one push right solves it. */
    static SokobanBoard board() {
        // Three rows by five columns; the loop fills row 1, columns 1 to 3, with player, box and
        // storage.
        SokobanBoard b = new SokobanBoard(3, 5);
        for (int col = 1; col <= 3; col++) {
            b.setType(1, col, new int[]{SokobanCell.TYPE_TILE_PLAYER, SokobanCell.TYPE_TILE_BOX, SokobanCell.TYPE_TILE_STORAGE}[col - 1]);
        }
        b.saveStartState();
        return b;
    }

    @Test
    public void daySeedsAndGameDay() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // One second before the next day still belongs to the same day: both seeds are the day's
        // start and the day number is 4773.
        SokobanGameTimeRace late = race(DEC2 + DAY - 1000);
        assertEquals(DEC2, late.getStartSeed());
        assertEquals(DEC2, late.getCurrentSeed());
        assertEquals("TimeRace,2 2 Boxes Day 4773", late.getGameTypeForPublish() + " " + late.getSubTitle2(res) + " " + late.getSubTitle3(res));
        assertEquals(4774, race(DEC2 + DAY).getGameDayForPublish());
        // The countdown is the time left in the day, here 1000 ms, allowed 50 ms either way.
        assertEquals(1000, SokobanGameChallange.getNewChallengesCountdown(new GameTime(DEC2 + DAY - 1000)), 50);

        SokobanGameSprint five = sprint(DEC2 + 5000, 5);
        // A sprint's first seed is the day start plus 123456789 plus its length, 5 minutes being
        // 300000 ms. Each finalizeLevel adds that same step again.
        assertEquals(DEC2 + 123456789 + 300000, five.getCurrentSeed());
        assertEquals("Sprint,300000 5 Minutes TWO", five.getGameTypeForPublish() + " " + five.getSubTitle2(res) + " " + five.getGameProperties());
        five.finalizeLevel();
        assertEquals(DEC2 + 2 * (123456789 + 300000), five.getCurrentSeed());
    }

    @Test
    public void clockTimeLimitPenaltiesAndTotals() throws Exception {
        SokobanGameTimeRace race = race(DEC2);
        race.setBoard(board());
        race.startGame();
        // A race's clock counts up, so the 30000 ms penalty plus under a second of play gives a
        // reading between 30000 and 31000.
        race.timePenalty(30000);
        race.getBoard().moveRight();
        race.endGame();
        long time = race.getGameClock();
        // The sleep after endGame shows the clock has stopped, since finalizeLevel still scores
        // exactly the reading taken before it.
        Thread.sleep(5);
        race.finalizeLevel();
        assertTrue(time >= 30000 && time < 31000 && time == race.getGameScoreForPublish() && !race.isGameClockTimeLimit());

        SokobanGameSprint sprint = sprint(DEC2, 5);
        sprint.setBoard(board());
        sprint.startGame();
        // On a sprint a penalty uses up part of the 300000 ms allowance.
        sprint.timePenalty(100000);
        sprint.getBoard().moveRight();
        assertTrue(sprint.isLevelOver());
        sprint.finalizeLevel();
        // one good box so far completes the challenge
        assertTrue(!sprint.isGameOver() && sprint.isChallengeCompleted());

        sprint.setBoard(board());
        sprint.startGame();
        sprint.timePenalty(199000);
        long clock = sprint.getGameClock();
        // 100000 plus 199000 leave about 1000 ms of the allowance, so the clock is still positive,
        // the level is not over and isGameClockTimeLimit reports true.
        assertTrue(clock > 0 && clock <= 1800 && !sprint.isLevelOver() && sprint.isGameClockTimeLimit());
        // Another 2000 ms is more than what is left, and the clock stops at 0 rather than going
        // negative.
        sprint.timePenalty(2000);
        assertEquals(0, sprint.getGameClock());
        sprint.finalizeLevel();
        assertTrue(sprint.isGameOver() && sprint.isLevelOver() && sprint.isChallengeCompleted());
        // The total time is the whole 300000 ms, the score counts the one box placed, and two
        // boxes were played.
        assertEquals("300000 1 2", sprint.getGameTotalTime() + " " + sprint.getGameScoreForPublish() + " " + sprint.getGameTotalBoxCount());
    }

    @Test
    public void publishingOnceAndTheSameDaysCompletedCopy() {
        ParseGameServer.reset();
        SharedPreferences sp = SharedObjects.getSharedPreference();
        SokobanPlayer me = SharedObjects.getSokobanPlayerFactory().createNewSokobanPlayer(sp);
        SokobanGameTimeRace race = race(DEC2);
        // A race still in its first state is refused with RESULT_ALREADY_PUBLISHED.
        assertEquals(SokobanPlayer.RESULT_ALREADY_PUBLISHED, me.publishScore(race));
        race.setGameState(SokobanGameChallange.GAME_STATE_COMPLETED);
        // With the server reset after the player was created, publishing the completed race gives
        // RESULT_ERROR, and the stored game for that day is left in GAME_STATE_PUBLISH_FAILED.
        ParseGameServer.reset();
        assertEquals(SokobanPlayer.RESULT_ERROR, me.publishScore(race));
        assertEquals(SokobanGameChallange.GAME_STATE_PUBLISH_FAILED, SokobanGameFactory.getGame(race(DEC2), sp).getGameState());

        me = SharedObjects.getSokobanPlayerFactory().createNewSokobanPlayer(sp);
        SokobanGameTimeRace fresh = race(DEC2 + 3600000);
        // A new race an hour later on the same day is published from the day's stored completed
        // copy, so the stored game becomes published while the new object does not.
        assertEquals(SokobanPlayer.RESULT_OK, me.publishScore(fresh));
        assertTrue(SokobanGameFactory.getGame(fresh, sp).isGamePublished() && !fresh.isGamePublished());
        assertEquals(SokobanPlayer.RESULT_ALREADY_PUBLISHED, me.publishScore(fresh));
        // The next day has its own stored game, so it publishes once more, and each day then holds
        // exactly one score on the server.
        SokobanGameTimeRace tomorrow = race(DEC2 + DAY);
        tomorrow.setGameState(SokobanGameChallange.GAME_STATE_COMPLETED);
        assertEquals(SokobanPlayer.RESULT_OK, me.publishScore(tomorrow));
        for (int day = 4773; day <= 4774; day++) {
            assertEquals(1, SharedObjects.getGameServer().getScores("TimeRace,2", day, race.getScoresOrderBy(), race.getScoresOrder(), 1, 9).size());
        }
    }

    @Test
    public void savedChallengeReadBackAndKeptOnceCompleted() {
        SharedPreferences sp = SharedObjects.getSharedPreference();
        SokobanGameSprint sprint = sprint(DEC2, 10);
        // With nothing stored for this sprint yet, getGame hands back the very object asked with.
        assertSame(sprint, SokobanGameFactory.getGame(sprint, sp));
        sprint.setBoard(board());
        sprint.getBoard().moveRight();
        sprint.finalizeLevel();
        sprint.setBoard(board());
        sprint.getBoard().moveRight();
        sprint.saveGame(sp);
        // The reloaded sprint matches the saved one: started state, a score of 1 from the single
        // finalized level, the same seed, and the second board's boxes and move count.
        SokobanGameSprint back = (SokobanGameSprint) SokobanGameFactory.getGame(sprint(DEC2, 10), sp);
        assertEquals(SokobanGameChallange.GAME_STATE_STARTED + " Sprint,600000 1 1 " + sprint.getCurrentSeed() + " " + sprint.getBoard().formatState() + sprint.getBoard().getMoveCount(),
                back.getGameState() + " " + back.getGameTypeForPublish() + " " + back.getGameScoreForPublish() + " " + back.getGameMoveCount()
                        + " " + back.getCurrentSeed() + " " + back.getBoard().formatState() + back.getBoard().getMoveCount());
        SokobanGameTimeRace race = race(DEC2);
        // A race is a different challenge, so the stored sprint does not replace it.
        assertSame(race, SokobanGameFactory.getGame(race, sp));

        back.setGameState(SokobanGameChallange.GAME_STATE_PUBLISH_DONE);
        SokobanGameFactory.saveGame(back, sp);
        // Saving the older, started sprint after the stored copy became PUBLISH_DONE leaves the
        // day counted as completed.
        sprint.saveGame(sp);
        assertTrue(SokobanGameFactory.isGameCompleted(sprint, sp));
        assertTrue(SokobanGameFactory.getChallengesResults(new GameTime(DEC2 + DAY / 2), sp).isEmpty());
        // Saving the next day's sprint replaces the stored copy, so asking with the old sprint now
        // returns the day 4774 game.
        sprint(DEC2 + DAY, 10).saveGame(sp);
        assertEquals(4774, SokobanGameFactory.getGame(sprint, sp).getGameDayForPublish());
    }
}
