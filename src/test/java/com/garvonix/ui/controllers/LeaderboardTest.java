/*
 * Checks the leaderboard window against scores published straight to the game server before it
 * opens. player() creates server players, me() the local player, and scores go on yesterday's game
 * day, taken from todaysRace, which appears at day spinner position 1. open, pick and select drive
 * the window, and rows() reads the visible list as text that expect waits for. The tests cover
 * board types and spinners, world and friends tabs with a login, a list of 1001 rows and the
 * challenge lock with an offline retry.
 */
package com.garvonix.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvonix.garvonix.GameHost;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.garvonix.engine.AutoSokobanBoardBuilder.Properties;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameTimeRace;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.server.GameServer;
import com.garvonix.server.OrderBy;
import com.garvonix.server.ScoreOrderBy;
import com.garvonix.server.ParseGameServer;
import com.garvonix.server.PublishGameTask;
import com.garvonix.utils.GameTime;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The leaderboard from the bottom bar's Ranks button, over scores that earlier play put on the server. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    /**
     * open() sets list and rows() reads it, so rows() means something only after an open.
     */
    GameHost host;
    ListView list;

    /**
     * Creates a server player named name, links the Facebook id when fb is not null, and returns
     * the id that publishScore takes.
     */
    static String player(String name, String fb) {
        GameServer s = SharedObjects.getGameServer();
        String id = s.createNewPlayer();
        s.setPlayerName(id, name);
        if (fb != null) s.savePlayerFacebookId(id, fb);
        return id;
    }

    /**
     * A fresh local player named Me from the factory; its rows are the ones marked me.
     */
    static SokobanPlayer me() {
        SokobanPlayer me = SharedObjects.getSokobanPlayerFactory().createNewSokobanPlayer(SharedObjects.getSharedPreference());
        me.setName("Me");
        return me;
    }

    /**
     * Today's two-box time race, used here only for its publish day; one less gives yesterday, the
     * day at spinner position 1.
     */
    static SokobanGameTimeRace todaysRace() {
        SokobanGameTimeRace race = new SokobanGameTimeRace(new GameTime(System.currentTimeMillis()), Properties.TWO);
        race.setStartSeedToday();
        return race;
    }

    <T extends View> T find(int id) {
        // Searches the whole activity, so views of the open window and of the screen behind it can
        // both be found.
        return host.activity.findViewById(id);
    }

    void open() {
        find(R.id.btn_leaderboard).performClick();
        host.idleUntil(() -> host.window() instanceof LeaderboardScreen);
        list = find(R.id.leaderboard_listview);
    }

    void close() {
        // The screen is kept before back is pressed, so the wait can watch that same object's
        // mLeaderboardView turn null.
        Object screen = host.window();
        host.backReady();
        host.click(find(R.id.btn_back));
        host.idleUntil(() -> GameHost.field(screen, "mLeaderboardView") == null);
    }

    void pick(int type) {
        // Opens the type menu from the box title, taps a type, then waits for the menu to hide so
        // the next tap cannot land on it.
        host.click(find(R.id.box_title));
        host.click(find(type));
        host.idleUntil(() -> find(R.id.select_list_type).getVisibility() == View.GONE);
    }

    void select(int spinner, int position) {
        ((Spinner) find(spinner)).setSelection(position);
        host.idle();
    }

    /** The shown rows as "rank name score[ hero][ me];". */
    String rows() {
        StringBuilder b = new StringBuilder();
        // Rows are read only while the list is visible, and rows without a rank view are skipped.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView rank = row.findViewById(R.id.leaderboard_list_item_position);
            if (rank != null) {
                b.append(rank.getText()).append(' ').append(((TextView) row.findViewById(R.id.leaderboard_list_item_user_name)).getText())
                        .append(' ').append(((TextView) row.findViewById(R.id.leaderboard_list_item_score)).getText())
                        .append(row.findViewById(R.id.leaderboard_list_item_user_hero).getVisibility() == View.VISIBLE ? " hero" : "")
                        .append(row.findViewById(R.id.leaderboard_list_item_info_container).isSelected() ? " me" : "").append(';');
            }
        }
        return b.toString();
    }

    void expect(String want) {
        // If the wait fails, assertEquals runs once more so the failure shows both the wanted and
        // the shown rows.
        try {
            host.idleUntil(() -> rows().equals(want));
        } catch (AssertionError e) {
            assertEquals(want, rows());
        }
    }

    boolean shown(int id) {
        return find(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void ranksOpensAfterLoaderOnGemsAndTitleMenuAndFiltersPickBoard() {
        ParseGameServer.reset();
        // The server is reset and kept offline only while the host launches, then brought back for
        // the scores published below.
        ParseGameServer.offline = true;
        host = GameHost.launch();
        ParseGameServer.offline = false;
        int yesterday = todaysRace().getGameDayForPublish() - 1;
        GameServer s = SharedObjects.getGameServer();
        String ann = player("Ann", null), bob = player("Bob", null);
        s.publishScore(ann, 1, "Gems", 1, 50, 50);
        s.publishScore(bob, 0, "Gems", 1, 40, 40);
        s.publishScore(ann, 1, "Trophies", 1, 7, 50);
        // 70000 ms on the two-box board shows as 01:10, and 65000 on the three-box board as 01:05.
        s.publishScore(bob, 0, "TimeRace,2", yesterday, 70000, 40);
        s.publishScore(ann, 1, "TimeRace,3", yesterday, 65000, 50);
        // Sprint boards are named by length in ms: 300000 is 5 min and 2400000 is 40 min.
        s.publishScore(bob, 0, "Sprint,300000", yesterday, 9, 40);
        s.publishScore(ann, 1, "Sprint,2400000", yesterday, 12, 50);

        find(R.id.btn_leaderboard).performClick();
        // The click first shows GetGameTimeCling, and the leaderboard takes its place only after
        // that.
        assertTrue(host.window() instanceof GetGameTimeCling);
        host.idleUntil(() -> host.window() instanceof LeaderboardScreen);
        list = find(R.id.leaderboard_listview);
        expect("1 Ann 50;2 Bob 40;");
        // The gems board shows its title image and neither the board nor the day spinner.
        assertTrue(shown(R.id.box_title_image) && !shown(R.id.leaderboard_game_properties) && !shown(R.id.leaderboard_game_day));

        pick(R.id.select_list_type_trophies);
        expect("1 Ann 7;");

        pick(R.id.select_list_type_time_race);
        // Both spinners are fetched once; after the switch to Sprint the same views are read
        // again, now holding sprint entries.
        Spinner boxes = find(R.id.leaderboard_game_properties), days = find(R.id.leaderboard_game_day);
        assertEquals("Time Race", ((TextView) find(R.id.box_title_text)).getText().toString());
        assertEquals(4, boxes.getCount());
        // Four board sizes, position 3 being 5 boxes; position 0 is the two-box board Bob played
        // and position 1 the three-box board Ann played.
        assertEquals("5 boxes", boxes.getItemAtPosition(3));
        assertEquals("Day " + yesterday, days.getItemAtPosition(1));
        select(R.id.leaderboard_game_day, 1);
        // Time-race rows show a hero image, even for Bob, who was published with hero 0.
        expect("1 Bob 01:10 hero;");
        select(R.id.leaderboard_game_properties, 1);
        expect("1 Ann 01:05 hero;");

        pick(R.id.select_list_type_sprint);
        assertEquals("40 min", boxes.getItemAtPosition(3));
        select(R.id.leaderboard_game_day, 1);
        expect("1 Bob 9 hero;");
        // Position 3 is the 40 min board, where Ann scored 12.
        select(R.id.leaderboard_game_properties, 3);
        expect("1 Ann 12 hero;");

        // back while the picked type's menu is still closing
        Object screen = host.window();
        host.backReady();
        host.click(find(R.id.box_title));
        // performClick is used here instead of host.click, so back is pressed before the gems pick
        // has settled.
        find(R.id.select_list_type_gems).performClick();
        host.click(find(R.id.btn_back));
        host.idleUntil(() -> GameHost.field(screen, "mLeaderboardView") == null);
        // An extra second of looper time shows that nothing reopens a window after the close.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(host.window());
        host.finish();
    }

    @Test
    public void worldAndFriendsTabsWithLoginAndKeptChoice() throws Exception {
        host = GameHost.start();
        SokobanPlayer me = me();
        String fay = player("Fay", "2000");
        // Fay, linked to Facebook id 2000, scores 40 and Sam scores 50 on the gems board, while
        // the local player gets 30 gems.
        SharedObjects.getGameServer().publishScore(fay, 0, "Gems", 1, 40, 40);
        SharedObjects.getGameServer().publishScore(player("Sam", "3000"), 0, "Gems", 1, 50, 50);
        me.addGems(30);
        // Waits until the server returns all three gems scores before opening.
        host.idleUntil(() -> SharedObjects.getGameServer().getScores("Gems", 1, ScoreOrderBy.SCORE, OrderBy.DESC, 1, 9).size() == 3);
        open();
        expect("1 Sam 50;2 Fay 40;3 Me 30 me;");

        host.click(find(R.id.leaderboard_view_option_friends));
        // Without a login the friends tab lists only the local player.
        expect("1 Me 30 me;");
        close();
        // Reopening keeps the friends tab chosen.
        open();
        expect("1 Me 30 me;");
        assertTrue(shown(R.id.leaderboard_facebook_button) && shown(R.id.leaderboard_listview_msg));

        host.click(find(R.id.leaderboard_facebook_button));
        // The login button signs in, and the wait ends once the player has a Facebook id.
        host.idleUntil(() -> me.getFacebookId() != null);
        // The friends list holds only Fay's id, so Sam stays out of the friends tab.
        me.setFBFriends(new JSONArray("[{\"id\":\"2000\"}]"));
        close();
        open();
        expect("1 Fay 40;2 Me 30 me;");
        assertTrue(!shown(R.id.leaderboard_facebook_button) && !shown(R.id.leaderboard_listview_msg));
        host.click(find(R.id.leaderboard_view_option_world));
        expect("1 Sam 50;2 Fay 40;3 Me 30 me;");
        host.finish();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsShowRankNameHeroScoreAndLoadNextPage() throws Exception {
        host = GameHost.start();
        SokobanPlayer me = me();
        int yesterday = todaysRace().getGameDayForPublish() - 1;
        GameServer s = SharedObjects.getGameServer();
        // Ann with hero 1 at 61000 ms shows 01:01, the local player with hero 2 at 62500 shows
        // 01:02, and P1 to P999 with hero 0 at 70001 to 70999 all show 01:10, ranked in that
        // order.
        s.publishScore(player("Ann", null), 1, "TimeRace,2", yesterday, 61000, 1);
        s.publishScore(me.getUserId(), 2, "TimeRace,2", yesterday, 62500, 1);
        for (int i = 1; i < 1000; i++) {
            s.publishScore(player("P" + i, null), 0, "TimeRace,2", yesterday, 70000 + i, 1);
        }
        open();
        pick(R.id.select_list_type_time_race);
        select(R.id.leaderboard_game_day, 1);
        host.idleUntil(() -> rows().startsWith("1 Ann 01:01 hero;2 Me 01:02 hero me;3 P1 01:10 hero;"));
        host.screenshot("leaderboard");
        for (int i = 0; i < 3; i++) {
            ImageView hero = list.getChildAt(i).findViewById(R.id.leaderboard_list_item_user_hero);
            // Each row's image is the profile image of the UI entry at its published hero index: 1
            // for Ann, 2 for the local player and 0 for P1.
            assertEquals(SokobanGameSettings.UI.values()[new int[] {1, 2, 0}[i]].hero_profile_image, shadowOf(hero.getDrawable()).getCreatedFromResId());
        }
        // Ann, the local player and 999 others make 1001 rows. The count stays 1001 after
        // scrolling to the last position, where P999 must show as rank 1001.
        assertEquals(1001, list.getCount());
        list.setSelection(1000);
        host.idleUntil(() -> rows().endsWith("1001 P999 01:10 hero;"));
        assertEquals(1001, list.getCount());
        host.finish();
    }

    @Test
    public void challengeBoardLockedUntilDoneAndErrorTapRetries() {
        host = GameHost.start();
        me();
        open();
        pick(R.id.select_list_type_time_race);
        // Before today's time race is played, its board is locked and no list is shown.
        assertTrue(shown(R.id.locked) && !shown(R.id.leaderboard_listview));

        SokobanGameTimeRace race = todaysRace();
        race.setGameState(SokobanGameChallange.GAME_STATE_COMPLETED);
        // Marking today's race completed and publishing it unlocks the board.
        new PublishGameTask().execute(race);
        host.idleUntil(race::isGamePublished);
        close();
        // Offline on reopening, the board is no longer locked but shows a No internet message.
        ParseGameServer.offline = true;
        open();
        pick(R.id.select_list_type_time_race);
        TextView msg = find(R.id.leaderboard_listview_msg);
        host.idleUntil(() -> msg.getVisibility() == View.VISIBLE);
        assertTrue(!shown(R.id.locked) && msg.getText().toString().startsWith("No internet"));
        ParseGameServer.offline = false;
        // Tapping the message once the server is back retries the load.
        host.click(msg);
        expect("1 Me 00:00 hero me;");
        assertTrue(!shown(R.id.leaderboard_listview_msg));

        pick(R.id.select_list_type_sprint);
        // Sprint stays locked, since only the time race was completed.
        assertTrue(shown(R.id.locked));
        host.finish();
    }
}
