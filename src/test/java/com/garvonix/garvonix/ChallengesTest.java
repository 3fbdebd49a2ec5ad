/*
 * Drives the daily challenges end to end, in Robolectric, through a GameHost. Each test resets the
 * server, pins its clock to noon of one fixed day and launches to the main menu. It then clicks
 * through the challenges list, the load screen, play, the result screen and registration. Helpers
 * read the game's private state through GameHost.field and wait with GameHost.idleUntil, and a
 * breadth-first solver supplies the key presses that finish a board. Each test assigns the shared
 * host, which finish closes after it.
 */
package com.garvonix.garvonix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.*;
import android.widget.*;

import com.garvonix.garvonix.engine.*;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.server.GameServer;
import com.garvonix.server.ParseGameServer;
import com.garvonix.ui.controllers.*;
import com.tordevia.braingames.physics.Direction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

/** Daily challenges from the main menu on 2027-12-02 (day 4773, noon UTC by the server), whose 5 minute sprint is of 2-box boards. */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {
    /**
     * DAY is one day in milliseconds. Tests add DAY / 2 to TODAY for noon of the test day and DAY
     * * 3 / 2 for noon of the next.
     */
    static final long DAY = 86400000L, TODAY = 1827705600000L;
    /**
     * Every test must assign this before the After method runs, since finish calls straight into
     * it.
     */
    GameHost host;

    @After
    public void finish() {
        host.finish();
    }

    static void clock(long at) {
        // Stores the gap between the wanted time and the real clock. Adding it back to the real
        // clock gives at now, and real time runs on from there.
        ParseGameServer.clockOffset = at - System.currentTimeMillis();
    }

    void start(boolean offline) {
        // The reset comes first so the offline flag and clock offset set next apply to the fresh
        // server.
        ParseGameServer.reset();
        ParseGameServer.offline = offline;
        clock(TODAY + DAY / 2);
        host = GameHost.launch();
        host.controller.windowFocusChanged(true);
        // Launching waits in real time, so the clock is pinned again: the test body then starts at
        // noon rather than noon plus the launch time.
        clock(TODAY + DAY / 2);
    }

    Object top() {
        // Unlike GameHost.top, this returns the controller object itself, so callers can check its
        // class.
        return host.window() != null ? host.window() : host.screen();
    }

    int bg(ListView list, int row, int option) {
        // Gives the drawable resource the option's background came from, which tests compare with
        // button_green_off, button_green or button_orange.
        return shadowOf(list.getChildAt(row).findViewById(option).getBackground()).getCreatedFromResId();
    }

    void waitFor(Class<?> c) {
        // A translation of zero means the controller's view sits at rest, so clicks and row
        // lookups act on laid-out views.
        host.idleUntil(() -> c.isInstance(top()) && ((View) GameHost.field(top(), "mViewContainer")).getTranslationY() == 0);
    }

    ListView selectList() {
        waitFor(ChallengesSelectMode.class);
        ListView list = (ListView) GameHost.field(top(), "mList");
        // The rows fill in after the view appears; tests use row 1 for the timer, 2 for the time
        // race and 3 for the sprint.
        host.idleUntil(() -> list.getChildCount() == 5);
        return list;
    }

    /** Ann's time on today's 2-box race. */
    static void ann(long time) {
        // Publishes a second player's time for the type "TimeRace,2" on day 4773, the day the load
        // screen names; 1000 ms later shows as 00:01 and 60000 as 01:00.
        GameServer server = SharedObjects.getGameServer();
        String ann = server.createNewPlayer();
        server.setPlayerName(ann, "Ann");
        server.publishScore(ann, 0, "TimeRace,2", 4773, time, 3);
    }

    String where() {
        SokobanBoard board = game().getBoard();
        // Board layout, player location and move count together, so a resumed game can be compared
        // with the one left.
        return board.formatState() + " " + board.getPlayerLocation() + " " + board.getMoveCount();
    }

    SokobanGameChallange game() {
        return (SokobanGameChallange) host.director().getBoardController().getCurrentGame();
    }

    String load(int row) {
        host.click(R.id.challenges_btn);
        // Row 2 loads the time race and row 3 the sprint, each with its 2-box option.
        host.click(selectList().getChildAt(row).findViewById(R.id.box2));
        return loaded();
    }

    /** Waits for the load screen's start button; returns its titles. */
    String loaded() {
        // The start button shows only once the level is ready. The result joins type, properties
        // and seed, e.g. "Time Race 2 Boxes Day 4773".
        host.idleUntil(() -> host.screen() instanceof LoadScreen && host.view(R.id.activity_load_level_start_button).getVisibility() == View.VISIBLE);
        return host.text(R.id.activity_load_level_game_type) + " " + host.text(R.id.activity_load_level_game_properties) + " " + host.text(R.id.activity_load_level_game_seed);
    }

    void play() {
        host.click(R.id.activity_load_level_start_button);
        waitFor(GameController.class);
    }

    void keys(List<Direction> moves) {
        for (Direction d : moves) {
            // The array is indexed by ordinal, so it maps Direction's constants in declared order
            // to the up, right, down and left keys.
            View key = host.view(new int[]{R.id.game_keyped_up, R.id.game_keyped_right, R.id.game_keyped_down, R.id.game_keyped_left}[d.ordinal()]);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                key.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
            }
            GameController game = host.director().getGameController();
            // Waiting for the animation to end and the action queue to empty makes each press
            // exactly one move before the next is sent.
            host.idleUntil(() -> !host.boardView().isMoving() && ((List<?>) GameHost.field(game, "mActionsQueue")).isEmpty());
        }
    }

    /** Breadth-first search of the moves that put every box on storage. */
    @SuppressWarnings("unchecked")
    static List<Direction> solution(SokobanBoard b) {
        ArrayDeque<Object[]> queue = new ArrayDeque<>();
        Set<String> seen = new HashSet<>();
        // A state is the player's cell, the boxes as a sorted set and the moves so far; sorting
        // makes equal box sets print alike for the seen key.
        queue.add(new Object[]{b.getPlayerLocation(), new TreeSet<>(b.getBoxTiles()), new ArrayList<Direction>()});
        while (true) {
            // The board must be solvable, as the loop ends only on reaching the goal.
            Object[] s = queue.poll();
            TreeSet<Integer> boxes = (TreeSet<Integer>) s[1];
            // States leave the queue in order of move count, so the first goal state found uses
            // the fewest moves.
            if (b.getStorageLocation().containsAll(boxes)) {
                return (List<Direction>) s[2];
            }
            // A state expands only the first time its key (player then boxes, e.g. "12[30, 41]")
            // is added; repeats loop over an empty array.
            for (Direction d : seen.add(s[0] + "" + boxes) ? Direction.values() : new Direction[0]) {
                Integer to = b.getLocation((Integer) s[0], d);
                TreeSet<Integer> next = new TreeSet<>(boxes);
                // A walk needs an open target with no box, so remove returns false. A push needs
                // the cell beyond to be open and not already a box, since add then returns false,
                // and the box moves there.
                if (floor(b, to) && (!next.remove(to) || floor(b, b.getLocation(to, d)) && next.add(b.getLocation(to, d)))) {
                    List<Direction> path = new ArrayList<>((List<Direction>) s[2]);
                    path.add(d);
                    queue.add(new Object[]{to, next, path});
                }
            }
        }
    }

    static boolean floor(SokobanBoard b, Integer at) {
        // Cells that start with a box count as open, because boxes move during the search.
        return at != null && b.get(at) != null && (b.get(at).isValidForPlayer() || b.get(at).hasBox());
    }

    void pushAndRestart() {
        // Presses solution moves only until the board reports something to undo, then leaves the
        // rest and restarts.
        for (Direction d : solution(game().getBoard())) {
            if (!game().getBoard().canUndo()) {
                keys(Collections.singletonList(d));
            }
        }
        host.click(R.id.game_button_restart);
    }

    void result() {
        // The result screen is ready once its entrance flag is set.
        host.idleUntil(() -> top() instanceof GameResultScreen && GameHost.field(top(), "mIsEntrenceAnimationDone").equals(true));
    }

    /** Runs the registration started for result with each entry (a name to confirm, or null: back), hands its result back; returns the errors shown. */
    String register(String... names) {
        ShadowActivity main = shadowOf(host.activity);
        // The result screen starts registration on the main activity; the intent is taken from
        // there and run in a separate activity.
        host.idleUntil(() -> main.peekNextStartedActivityForResult() != null);
        Intent intent = main.getNextStartedActivityForResult().intent;
        ShadowChoreographer.setPaused(true); // its arrow bounces for ever: frames only as the clock moves
        ActivityController<RegisterNewUserActivity> c = Robolectric.buildActivity(RegisterNewUserActivity.class, intent).setup();
        // The condition holds at once, so this runs the looper for a single 100 ms step.
        host.idleUntil(() -> true);
        RegisterNewUserActivity reg = c.windowFocusChanged(true).get();
        TextView error = reg.findViewById(R.id.activity_welcome_error);
        String errors = "";
        for (String name : names) {
            if (name == null) {
                reg.onBackPressed();
            } else {
                ((TextView) reg.findViewById(R.id.activity_welcome_name_input)).setText(name);
                reg.findViewById(R.id.activity_welcome_confirm).performClick();
            }
            // The error is read only once it has replaced the waiting text with the server's
            // reply, or the activity has finished.
            host.idleUntil(() -> reg.isFinishing() || error.isShown() && !error.getText().toString().equals("Please wait..."));
            // A name that keeps the activity open adds its error; e.g. ("  ", null) gives "A hero
            // must have a name!;" then nothing for back.
            errors += reg.isFinishing() ? "" : error.getText() + ";";
        }
        c.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
        // Hands the registration's result code back to the main activity, as a finished activity
        // for result would.
        main.receiveResult(intent, shadowOf(reg).getResultCode(), null);
        host.idle();
        return errors;
    }

    /** The given cells of a list's rows, as "a b;c d;". */
    static String rows(ListView list, int... ids) {
        String rows = "";
        // A null list gives the empty string.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            String row = "";
            for (int id : ids) {
                TextView cell = list.getChildAt(i).findViewById(id);
                // Missing cells are skipped, so a leaderboard row reads e.g. "1 name 00:01".
                row += cell == null ? "" : (row.isEmpty() ? "" : " ") + cell.getText();
            }
            // Rows with none of the cells add nothing, so header-like children drop out.
            rows += row.isEmpty() ? "" : row + ";";
        }
        return rows;
    }

    /** Waits until the game is published and the leaderboard's rows start with these. */
    void published(String rows) {
        SokobanGameChallange game = game();
        // A prefix match lets the expected text end mid-row, before a score the test can't fix in
        // advance.
        host.idleUntil(() -> game.isGamePublished() && rows(host.view(R.id.leaderboard_listview), R.id.leaderboard_list_item_position,
                R.id.leaderboard_list_item_user_name, R.id.leaderboard_list_item_score).startsWith(rows));
    }

    @Test
    public void selectModeAfterLoaderShowsCountdownHelpAndOptions() {
        // Offline, the loader window closes with a toast and the main menu stays.
        start(true);
        host.view(R.id.challenges_btn).performClick();
        assertTrue(host.window() instanceof GetGameTimeCling);
        host.idleUntil(() -> host.window() == null);
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        assertSame(host.director().getMainMenuScreen(), host.screen());

        ParseGameServer.offline = false;
        host.view(R.id.challenges_btn).performClick();
        assertTrue(host.window() instanceof GetGameTimeCling);
        ListView list = selectList();
        // Twelve hours remain from noon to the next day, so once a moment passes the countdown
        // reads 11:59:ss.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.timer)).getText().toString().startsWith("11:59:"));
        String alerts = "";
        for (int row = 1; row <= 3; row++) {
            host.click(list.getChildAt(row).findViewById(row == 1 ? R.id.timer_help_button : R.id.box_image));
            alerts += host.text(R.id.title) + ": " + host.text(R.id.message).substring(0, 16) + ";";
            host.click(R.id.accept_button);
            host.idleUntil(() -> host.window() == null);
            // Options box2 to box5 are n = 0 to 3; sprint lengths are 300000 << n ms: 5, 10, 20
            // and 40 minutes.
            for (int n = 0; row > 1 && n < 4; n++) {
                int option = new int[]{R.id.box2, R.id.box3, R.id.box4, R.id.box5}[n];
                assertEquals(R.drawable.button_green_off, bg(list, row, option));
                assertEquals(row == 2 ? "TimeRace," + (2 + n) : "Sprint," + (300000 << n),
                        ((SokobanGameChallange) list.getChildAt(row).findViewById(option).getTag()).getGameTypeForPublish());
            }
        }
        assertEquals("New Challenges: New daily challe;Time Race: Solve today's le;Sprint: Solve as many le;", alerts);
    }

    @Test
    public void timeRaceFromTodaysSeedWithClockAndPenaltyPublishesAndRanks() {
        start(false);
        ann(1000);
        assertEquals("Time Race 2 Boxes Day 4773", load(2));
        play();
        // A race built from the same game time and today's seed must generate the board being
        // played.
        SokobanGameTimeRace same = new SokobanGameTimeRace(SharedObjects.getGameServer().getGameTime(), AutoSokobanBoardBuilder.Properties.TWO);
        same.setStartSeedToday();
        assertEquals(SokobanBoardBuilderFactory.getSokobanBoardBuilder(same).generateBoard().toString(), game().getBoard().toString());

        TextView clock = host.activity.findViewById(R.id.time_count);
        String shown = clock.getText().toString();
        // The clock's text changing shows the race clock is running.
        host.idleUntil(() -> !clock.getText().toString().equals(shown));
        pushAndRestart();
        assertEquals("0:30", host.text(R.id.game_time_penalty_view));
        // The restart's 30 s penalty goes onto the game clock, which must pass 30000 ms before the
        // board is solved.
        host.idleUntil(() -> game().getGameClock() >= 30000 && !host.view(R.id.game_time_penalty_view).isShown());
        keys(solution(game().getBoard()));
        result();
        assertEquals("Race Complete!", host.text(R.id.title));
        assertEquals("", register("Bob"));
        // The other player's 1000 ms ranks first; the new entry's time includes the penalty.
        published("1 Ann 00:01;2 Bob ");

        host.click(R.id.menu_button);
        ListView list = selectList();
        // A finished challenge's option turns green.
        assertEquals(R.drawable.button_green, bg(list, 2, R.id.box2));
    }

    @Test
    public void sprintBoardsFollowUntilTimeRunsOutScoringBoxesPlaced() {
        start(false);
        assertEquals("Sprint 5 Minutes Day 4773", load(3));
        play();
        String first = game().getBoard().toString();
        keys(solution(game().getBoard()));
        result();
        // The first board had two boxes, so two are placed.
        assertEquals("Level Done! x2", host.text(R.id.title) + " " + host.text(R.id.game_result_total_boxes_value));
        assertTrue(host.text(R.id.activity_game_result_content_note).startsWith("Time left: 0"));
        host.click(R.id.next_button);
        loaded();
        play();
        assertNotEquals(first, game().getBoard().toString());
        SokobanGameChallange sprint = game();
        // Restarts keep costing time until at most 32 s remain; the final restart below then lets
        // time run out.
        while (sprint.getGameClock() > 32000) {
            pushAndRestart();
            host.idleUntil(() -> !host.view(R.id.game_time_penalty_view).isShown());
        }
        pushAndRestart();
        result();
        assertEquals("Sprint Complete!", host.text(R.id.title));
        assertEquals("", register("Bob"));
        // Only the first board's two boxes score, as the second was never solved.
        published("1 Bob 2;");
        assertTrue(host.text(R.id.activity_game_result_coin_bonus).startsWith("+2"));
    }

    @Test
    public void firstPublishAsksNameEmptyErrsBackCancelsThenNameCreatesPlayer() {
        start(false);
        load(2);
        play();
        keys(solution(game().getBoard()));
        result();
        // A blank name errs; back then cancels registration.
        assertEquals("A hero must have a name!;", register("  ", null));
        // Cancelling marks the result screen's publish done while the game still needs publishing
        // and no name is saved.
        assertTrue(GameHost.field(top(), "mPublishDone").equals(true) && game().isGameNeedPublish());
        assertNull(SokobanPlayer.getSavedName());

        host.click(R.id.activity_game_result_content_container);
        // The name is saved trimmed, as checked below.
        assertEquals("", register(" Cid "));
        published("1 Cid ");
        SokobanPlayer me = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();
        assertEquals("Cid", SokobanPlayer.getSavedName());
        assertTrue(me.isUserServerCreated() && SharedObjects.getGameServer().isPlayerExists(me.getUserId()));
    }

    @Test
    public void raceLeftBeforeItsEndResumesWhenChosenAgainSameDay() {
        start(false);
        load(2);
        play();
        keys(solution(game().getBoard()).subList(0, 10));
        String left = where();
        long played = game().getDuration();
        host.activity.onBackPressed();
        assertEquals("Leave the challenge?", host.text(R.id.title));
        // the load screen it leaves through presses back 1.2 s later, which the director takes 0.5 s (real time) after this one
        host.backReady();
        host.click(R.id.accept_button);
        ListView list = selectList();
        // Orange marks a race left before its end.
        assertEquals(R.drawable.button_orange, bg(list, 2, R.id.box2));
        host.click(list.getChildAt(2).findViewById(R.id.box2));
        loaded();
        play();
        assertEquals(left, where());
        // The resumed game keeps its state and its duration goes on growing.
        assertTrue(game().getDuration() > played);
    }

    @Test
    public void laterDayStartListsEarlierResultsWithRanksAndGemsThatOkAdds() throws Exception {
        start(false);
        SharedPreferences sp = SharedObjects.getSharedPreference();
        SokobanPlayer me = SharedObjects.getSokobanPlayerFactory().createNewSokobanPlayer(sp);
        me.setName("Bob");
        ann(60000);
        GameServer server = SharedObjects.getGameServer();
        SokobanGameTimeRace race = new SokobanGameTimeRace(server.getGameTime(), AutoSokobanBoardBuilder.Properties.TWO);
        race.setStartSeedToday();
        race.setGameState(SokobanGameChallange.GAME_STATE_COMPLETED);
        // The race is published straight from the model without being played, and lists at 00:00.
        assertEquals(SokobanPlayer.RESULT_OK, me.publishScore(race));
        SokobanGameSprint sprint = new SokobanGameSprint(server.getGameTime(), 5);
        sprint.setStartSeedToday();
        // The sprint is saved unplayed, which the next day's results list as failed.
        sprint.saveGame(sp);
        host.finish();

        // the next day the game starts anew; its loader shows the results in place of the main menu
        clock(TODAY + DAY * 3 / 2);
        SharedObjects.init(host.activity.getApplicationContext());
        java.lang.reflect.Constructor<GameHost> launch = GameHost.class.getDeclaredConstructor(ActivityController.class);
        launch.setAccessible(true);
        // Built through the private constructor because launch waits for the main menu, which this
        // loader replaces with the results.
        host = launch.newInstance(Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.garvonix.garvonix", MainActivity.class.getName())).setup());
        host.createSurface();
        waitFor(ChallengesResultsScreen.class);
        ListView list = host.view(R.id.main_menu_main_challenges_results_list);
        // Four children hold two result rows; rows drops the others.
        host.idleUntil(() -> list.getChildCount() == 4);
        assertEquals("Time Race\n2 Boxes Rank: 1 +6;Sprint\n5 Minutes Failed! -1;",
                rows(list, R.id.challenges_result_list_item_game_type, R.id.challenges_result_list_item_rank_value, R.id.gems_count));

        host.click(list.getChildAt(1).findViewById(R.id.challenges_result_list_item_show_list));
        waitFor(LeaderboardScreen.class);
        host.idleUntil(() -> rows(host.view(R.id.leaderboard_listview), R.id.leaderboard_list_item_user_name, R.id.leaderboard_list_item_score).equals("Bob 00:00;Ann 01:00;"));
        host.activity.onBackPressed();
        waitFor(ChallengesResultsScreen.class);
        host.click(R.id.main_menu_main_challenges_results_ok_button);
        host.idleUntil(() -> host.window() == null && host.screen() == host.director().getMainMenuScreen() && host.view(R.id.challenges_btn).isShown());
        // Accepting applies the listed +6 and -1 gems, five in all.
        assertEquals(5, SharedObjects.getSokobanPlayerFactory().getCurrentPlayer().getGems());
        // Accepting also clears the stored results.
        assertTrue(SokobanGameFactory.getChallengesResults(server.getGameTime(), sp).isEmpty());
    }
}
