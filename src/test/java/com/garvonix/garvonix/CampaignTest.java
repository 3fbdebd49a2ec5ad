/*
 * Robolectric tests that play the campaign through its screens with GameHost. They cover choosing
 * stages and levels, the load screen, moving with keys, joystick, swipes and taps, undo and
 * restart, the paid solution and skip, winning and replaying, and buying controls and speed.
 * Helpers wait for screens and windows to finish their transitions before acting. Each key move
 * waits for the board to stop and the controller's action queue to empty, so every assertion reads
 * a settled game.
 */
package com.garvonix.garvonix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonix.campaign.CampaignManager;
import com.garvonix.garvonix.engine.SokobanBoard;
import com.garvonix.garvonix.engine.SokobanGameLevel;
import com.garvonix.garvonix.graphics.GameObject;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.garvonix.model.SokobanSettings;
import com.garvonix.store.StoreManager;
import com.garvonix.ui.controllers.*;
import com.garvonix.utils.SoundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

/** The campaign's jobs through the screens, mostly on boards-2-1's first level; a key's press and release hold the game loop's lock, as a tap within one frame. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
    private GameHost host;

    @After
    public void finish() {
        host.finish();
    }

    private String text(int id) {
        return ((TextView) host.activity.findViewById(id)).getText().toString();
    }

    private static CampaignManager campaign() {
        return SharedObjects.getCampaignManager();
    }

    private static SokobanPlayer player() {
        return SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();
    }

    private int coins() {
        return player().getCoins();
    }

    private SokobanBoard board() {
        return host.director().getBoardController().getCurrentGame().getBoard();
    }

    private int level() {
        // Valid only while a campaign level is playing, since it casts the current game.
        return ((SokobanGameLevel) host.director().getBoardController().getCurrentGame()).getLevel();
    }

    private void waitFor(Class<?> screen) {
        // A screen counts as reached only when no window covers it and its top view has finished
        // any slide or fade.
        host.idleUntil(() -> screen.isInstance(host.screen()) && host.window() == null && host.top().getTranslationX() == 0 && host.top().getTranslationY() == 0 && host.top().getAlpha() == 1);
    }

    private void waitWindow(Class<?> window) {
        // A window counts as open once it has slid into place vertically.
        host.idleUntil(() -> window.isInstance(host.window()) && host.top().getTranslationY() == 0);
    }

    private Object neededCoins() {
        waitWindow(GetCoinsScreen.class);
        // The window's field holds how many coins the player is short.
        return GameHost.field(host.window(), "mNeededCoins");
    }

    private ListView stages() {
        host.click(R.id.campaign_btn);
        waitFor(CampaignSelectMode.class);
        ListView list = (ListView) host.top();
        // Waits for more than six rows so that every row a test reads is laid out.
        host.idleUntil(() -> list.getChildCount() > 6);
        return list;
    }

    private static boolean locked(ListView list, int boxes, int stage) {
        // Row boxes − 1 holds that box count's stages; the stage is picked by its button id, and
        // the button's tag carries the lock state.
        return ((CampaignSelectMode.ButtonHolder) list.getChildAt(boxes - 1).findViewById(stage).getTag()).isStageLocked;
    }

    private GridView levels(int boxes) {
        // Opens the easy button, the first stage, of the given box count.
        host.click(stages().getChildAt(boxes - 1).findViewById(R.id.btn_easy));
        waitFor(CamapignSelectLevel.class);
        return (GridView) host.view(R.id.levels_box);
    }

    private void loaded() {
        host.idleUntil(() -> host.screen() instanceof LoadScreen && host.view(R.id.activity_load_level_start_button).getVisibility() == View.VISIBLE);
    }

    private void start() {
        loaded();
        host.click(R.id.activity_load_level_start_button);
        waitFor(GameController.class);
    }

    private void playFirstLevel() {
        host.click(levels(2).getChildAt(0));
        start();
    }

    private static void touch(View v, int action, float x, float y, long time) {
        // Down time is 0 and the event time is the given one; the event is recycled once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private void settle() {
        GameController game = host.director().getGameController();
        host.idleUntil(() -> !host.boardView().isMoving() && ((List<?>) GameHost.field(game, "mActionsQueue")).isEmpty());
    }

    private void keys(String moves) {
        for (char move : moves.toCharArray()) {
            // U, D and L pick their keys; any other letter presses right.
            View key = host.view(move == 'U' ? R.id.game_keyped_up : move == 'D' ? R.id.game_keyped_down : move == 'L' ? R.id.game_keyped_left : R.id.game_keyped_right);
            synchronized (host.boardView().getHolder()) {
                touch(key, MotionEvent.ACTION_DOWN, 1, 1, 0);
                touch(key, MotionEvent.ACTION_UP, 1, 1, 0);
            }
            settle();
        }
    }

    private void result(int stars) {
        // Star 1 is enabled for one star or more, star 2 for two.
        host.idleUntil(() -> host.screen() instanceof GameResultScreen && host.view(R.id.star1).isEnabled() == stars > 0 && host.view(R.id.star2).isEnabled() == stars > 1);
    }

    private void tapCell(int row, int col) {
        // Taps 50 zoomed units in from the cell's location on both axes; the release comes 10 ms
        // after the press.
        float half = 50 * SokobanGameSettings.getZoom();
        float[] at = GameObject.getLocation(row, col);
        touch(host.boardView(), MotionEvent.ACTION_DOWN, at[0] + half, at[1] + half, 0);
        touch(host.boardView(), MotionEvent.ACTION_UP, at[0] + half, at[1] + half, 10);
        host.idle();
    }

    private void back() {
        host.backReady();
        host.director().onBackPressed();
        host.idle();
    }

    private void options(int option) {
        host.click(R.id.game_button_menu);
        waitWindow(GameMenuScreen.class);
        host.click(option);
    }

    private void controls(int button) {
        options(R.id.activity_game_menu_select_controls);
        waitWindow(GameOptionControlsWindow.class);
        // Picks a control scheme, then backs out to a settled game.
        host.click(button);
        back();
        waitFor(GameController.class);
    }

    private void buy(int option, int buy) {
        host.click(option);
        host.idleUntil(() -> host.view(buy).getVisibility() == View.VISIBLE);
        host.click(buy);
    }

    @Test
    public void chooseStageAndLevel() {
        for (int level = 0; level < 100; level++) {
            // Two-box stage 1 has 25 skipped and 75 two-star levels, 150 stars; stage 2 has 50
            // helped levels and 50 untouched ones.
            campaign().setLevelState(2, 1, level, level < 25 ? CampaignManager.LEVEL_SKIP : CampaignManager.LEVEL_COMPLETED_2_STAR);
            campaign().setLevelState(2, 2, level, level < 50 ? CampaignManager.LEVEL_HELP : CampaignManager.LEVEL_NOT_COMPLETED);
        }
        SokobanSettings.setShowRateUsNever(true);
        host = GameHost.start();
        ListView list = stages();
        // Helped levels count two stars each, so two-box stage 2 holds 100 stars and the hard
        // button is open; three boxes have easy open and medium locked.
        assertFalse(locked(list, 2, R.id.btn_hard));
        assertFalse(locked(list, 3, R.id.btn_easy));
        assertTrue(locked(list, 3, R.id.btn_medium));
        assertTrue(locked(list, 4, R.id.btn_easy));
        host.click(list.getChildAt(3).findViewById(R.id.btn_easy));
        // Tapping a locked stage leaves the mode screen in place.
        assertTrue(host.screen() instanceof CampaignSelectMode);
        host.click(list.getChildAt(2).findViewById(R.id.btn_easy));
        waitFor(CamapignSelectLevel.class);
        GridView grid = (GridView) host.view(R.id.levels_box);
        assertEquals(100, grid.getCount());
        assertEquals(" x 3 : Easy", text(R.id.title));
        host.click(grid.getChildAt(1));
        // The second level is still locked, so only the first opens the load screen.
        assertTrue(host.screen() instanceof CamapignSelectLevel);
        host.click(grid.getChildAt(0));
        host.idleUntil(() -> host.screen() instanceof LoadScreen);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stageButtonsFillByTheirOwnStars() {
        // Two-box stage 1 is full and stage 2 half full; with native drawing, the easy button
        // fills more pixels than the half-full medium one.
        for (int level = 0; level < 100; level++) {
            campaign().setLevelState(2, 1, level, CampaignManager.LEVEL_COMPLETED_2_STAR);
            campaign().setLevelState(2, 2, level, level < 50 ? CampaignManager.LEVEL_COMPLETED_2_STAR : CampaignManager.LEVEL_NOT_COMPLETED);
        }
        SokobanSettings.setShowRateUsNever(true);
        host = GameHost.start();
        View row = stages().getChildAt(1);
        int easy = GameHost.drawnPixels(row.findViewById(R.id.btn_easy)), medium = GameHost.drawnPixels(row.findViewById(R.id.btn_medium));
        assertTrue(easy + " " + medium, easy > medium && medium > 0);
    }

    @Test
    public void loadLevelAndStart() {
        host = GameHost.start();
        host.click(levels(2).getChildAt(0));
        loaded();
        assertEquals("2 Boxes", text(R.id.activity_load_level_game_type));
        assertEquals("Stage 1", text(R.id.activity_load_level_game_properties));
        assertEquals("Level 1", text(R.id.activity_load_level_game_seed));
        start();
        // The first level's starting state and player cell, which the other tests return to after
        // undo or restart.
        assertEquals("12,17", board().formatState());
        assertEquals(13, (int) board().getPlayerLocation());
        assertEquals("0/2", text(R.id.targets_count));
        // the game's text views use the game font
        android.widget.TextView penalty = host.view(R.id.game_time_penalty_view);
        // The typeface stored in the view, read by reflection, is set and is the one the view
        // uses.
        Object font = GameHost.field(penalty, "mTypeface");
        assertNotNull(font);
        assertSame(font, penalty.getTypeface());
    }

    @Test
    public void playWithEachControl() throws Exception {
        host = GameHost.start();
        player().addCoins(1000);
        // Both control schemes are bought up front, so the test can switch to them later without a
        // store window.
        SharedObjects.getStoreManager().getItem(StoreManager.StoreId.GAME_CONTROLS_SWIPE).buy();
        SharedObjects.getStoreManager().getItem(StoreManager.StoreId.GAME_CONTROLS_BOX_MOVE).buy();
        // The sound pool is a static field read by reflection, so its shadow can report which
        // sounds played.
        java.lang.reflect.Field pool = SoundManager.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(null));
        playFirstLevel();
        sounds.clearPlayed();
        keys("R");
        // A right move here leaves the player on cell 13.
        assertEquals(13, (int) board().getPlayerLocation());
        // a key press the system cancels lets go of the key
        View right = host.view(R.id.game_keyped_right);
        synchronized (host.boardView().getHolder()) {
            touch(right, MotionEvent.ACTION_DOWN, 1, 1, 0);
            touch(right, MotionEvent.ACTION_CANCEL, 1, 1, 0);
        }
        // After the cancel, neither the key nor the controller keeps a move going.
        assertFalse(right.isPressed());
        assertNull(GameHost.field(host.director().getGameController(), "mMoveDirection"));
        keys("L");
        // Exactly one push sound, whichever of the three is picked, plays for the left move that
        // changed the state.
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.push1).size() + sounds.getResourcePlaybacks(R.raw.push2).size() + sounds.getResourcePlaybacks(R.raw.push3).size());
        assertEquals("11,17", board().formatState());
        assertEquals("1", text(R.id.moves_count));

        View stick = host.view(R.id.game_joystick);
        synchronized (host.boardView().getHolder()) {
            // Dragging the joystick 100 px down makes one move, which puts one box on a target.
            touch(stick, MotionEvent.ACTION_DOWN, 100, 100, 0);
            touch(stick, MotionEvent.ACTION_MOVE, 100, 200, 0);
            touch(stick, MotionEvent.ACTION_UP, 100, 200, 0);
        }
        settle();
        assertEquals("11,22", board().formatState());
        assertEquals("1/2", text(R.id.targets_count));

        controls(R.id.activity_select_control_swipe_button);
        // The swipe scheme hides the joystick.
        assertEquals(View.GONE, host.view(R.id.game_joystick_container).getVisibility());
        // Each swipe travels 300 px in 40 ms, a fast fling: up, up, then left.
        for (int[] swipe : new int[][] {{0, -300}, {0, -300}, {-300, 0}}) {
            touch(host.boardView(), MotionEvent.ACTION_DOWN, 360, 640, 0);
            touch(host.boardView(), MotionEvent.ACTION_MOVE, 360 + swipe[0] / 2, 640 + swipe[1] / 2, 20);
            touch(host.boardView(), MotionEvent.ACTION_UP, 360 + swipe[0], 640 + swipe[1], 40);
            settle();
        }
        assertEquals(6, (int) board().getPlayerLocation());

        controls(R.id.activity_select_control_auto_button);
        // With auto control, tapping cell (2,1) and then (4,1) finishes the level with 2 stars.
        tapCell(2, 1);
        tapCell(4, 1);
        result(2);
        assertEquals("21,22", board().formatState());
    }

    @Test
    public void undoAndRestart() {
        host = GameHost.start();
        playFirstLevel();
        // Nothing can be undone before the first move.
        assertFalse(host.view(R.id.game_button_undo).isEnabled());
        keys("LD");
        // Undo takes back only the down move, returning to the state after the left move; coins
        // stay at the starting 500, so undo costs nothing.
        host.click(R.id.game_button_undo);
        assertEquals("11,17", board().formatState());
        assertEquals(12, (int) board().getPlayerLocation());
        assertEquals("1", text(R.id.moves_count));
        assertEquals(500, coins());
        keys("D");
        host.click(R.id.game_button_restart);
        assertEquals("12,17", board().formatState());
        assertEquals(13, (int) board().getPlayerLocation());
        assertEquals("0", text(R.id.moves_count));
        // With nothing left to restart, the button is disabled.
        assertFalse(host.view(R.id.game_button_restart).isEnabled());
    }

    @Test
    public void solutionAndSkip() {
        SokobanSettings.setSpeedSelection(null, 6);
        host = GameHost.start();
        playFirstLevel();
        host.click(R.id.game_button_help);
        waitWindow(AlertWindow.class);
        host.click(R.id.accept_button);
        waitFor(GameController.class);
        // The solution costs 200 of the starting 500 coins.
        assertEquals(300, coins());
        assertEquals("0/4", text(R.id.help_push_count));
        host.click(R.id.help_step_next);
        settle();
        assertEquals("11,17", board().formatState());
        // Stepping back undoes the solution's last push.
        host.click(R.id.help_step_back);
        assertEquals("12,17", board().formatState());
        for (int step = 0; step < 4; step++) {
            host.click(R.id.help_step_next);
            settle();
        }
        assertEquals("4/4", text(R.id.help_push_count));
        assertTrue(board().isWin());
        host.click(R.id.help_exit);
        // Finishing through the solution gives 2 stars and stores the help state.
        result(2);
        assertEquals(CampaignManager.LEVEL_HELP, campaign().getLevelState(2, 1, 0));

        host.click(R.id.next_button);
        start();
        options(R.id.activity_game_menu_skip_level);
        waitWindow(AlertWindow.class);
        assertTrue(text(R.id.message).contains("Cost: 100 coins"));
        host.click(R.id.accept_button);
        result(0);
        // The skip costs 100 of the 300 coins, gives no stars and unlocks the following level.
        assertEquals(200, coins());
        assertEquals(CampaignManager.LEVEL_SKIP, campaign().getLevelState(2, 1, 1));
        assertFalse(campaign().isLevelLocked(2, 1, 2));

        host.click(R.id.next_button);
        start();
        // Paying 150 leaves 50 of the 200 coins; the second skip costs 120, so the coins window
        // asks for 70.
        player().payCoins(150);
        options(R.id.activity_game_menu_skip_level);
        waitWindow(AlertWindow.class);
        host.click(R.id.accept_button);
        assertEquals(70, neededCoins());
        // Backing out of the coins window returns to the skip alert.
        back();
        waitWindow(AlertWindow.class);
        assertEquals("Skip Level", ((TextView) host.view(R.id.title)).getText());
    }

    @Test
    public void paidSkipShowsItsAchievementsClingAndAddsTrophies() {
        host = GameHost.start();
        playFirstLevel();
        options(R.id.activity_game_menu_skip_level);
        waitWindow(AlertWindow.class);
        // The payment's achievement check runs before anything else, as a free pool thread may run it.
        AsyncTask.setDefaultExecutor(check -> {
            AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
            check.run();
        });
        host.click(R.id.accept_button);
        host.idleUntil(() -> text(R.id.trophies_count).equals("1"));
        // The paid skip closes Not now!, the first skip's achievement, for one trophy.
        assertEquals("Not now!", SharedObjects.getAchievementsController().getClosedAchievements().get(0).getName());
    }

    @Test
    public void goPlaysCurrentLevelAndStagesLastCannotBeSkipped() {
        for (int level = 0; level < 99; level++) {
            // With levels 0 to 98 at 2 stars, Go opens level 99, the stage's last.
            campaign().setLevelState(2, 1, level, CampaignManager.LEVEL_COMPLETED_2_STAR);
        }
        SokobanSettings.setShowRateUsNever(true);
        host = GameHost.start();
        host.click(R.id.campaign_go_btn);
        waitFor(GameController.class);
        assertEquals(99, level());
        options(R.id.activity_game_menu_skip_level);
        waitWindow(AlertWindow.class);
        assertEquals("This is the last level in this stage. You can't skip it.", text(R.id.message));
        // The alert hides its accept button, so no skip can be paid for.
        assertEquals(View.GONE, host.view(R.id.accept_button).getVisibility());
    }

    @Test
    public void winAndGoOn() {
        SokobanSettings.setSpeedSelection(null, 6);
        host = GameHost.start();
        playFirstLevel();
        // This move sequence solves level 0 with two stars.
        keys("LDUULDD");
        result(2);
        host.click(R.id.restart_button);
        start();
        assertEquals("12,17", board().formatState());
        keys("LDUULDD");
        result(2);
        // Replaying a level already at 2 stars adds none, so the total stays 2.
        assertEquals(2, campaign().getCollectedStars());
        host.click(R.id.next_button);
        start();
        assertEquals(1, level());
        keys("ULLDLDRR");
        result(2);
        host.click(R.id.menu_button);
        waitFor(CamapignSelectLevel.class);
        GridView grid = (GridView) host.view(R.id.levels_box);
        // Levels 0 and 1 are full, level 2 is open but unplayed, and level 3 is locked.
        int[] stars = {R.drawable.stars_full, R.drawable.stars_full, R.drawable.stars_empty, R.drawable.stars_locked};
        for (int level = 0; level < 4; level++) {
            assertEquals(stars[level], shadowOf(((ImageView) grid.getChildAt(level).findViewById(R.id.stars)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(4, campaign().getCollectedStars());
        assertEquals("4", text(R.id.stars_count));
        // After leaving level 1's result, the board controller's current game is already level 2.
        assertEquals(2, level());
        View back = host.activity.findViewById(R.id.btn_back);
        host.idleUntil(() -> back.isEnabled() && back.getScaleX() == 1);
        host.backReady();
        host.click(back);
        waitFor(CampaignSelectMode.class);
    }

    @Test
    public void optionsChangeSettingsAndSellLockedOnes() {
        host = GameHost.start();
        host.click(levels(2).getChildAt(0));
        loaded();
        host.click(R.id.controls_selections_image);
        waitWindow(GameOptionControlsWindow.class);
        // Swipe controls take all 500 starting coins and become the selected scheme.
        buy(R.id.activity_select_control_swipe_button, R.id.control_swipe_unlock_option_buy);
        assertEquals(SokobanSettings.CONTROL_SWIPE, SokobanSettings.getSelectedControls());
        assertEquals(0, coins());
        buy(R.id.activity_select_control_auto_button, R.id.control_auto_unlock_option_buy);
        // With no coins left, the auto scheme's whole price of 800 is missing.
        assertEquals(800, neededCoins());
        back();
        waitWindow(GameOptionControlsWindow.class);
        back();
        host.idleUntil(() -> host.window() == null);
        // The load screen's controls image now shows the swipe scheme.
        assertEquals(R.drawable.controls_swipe, shadowOf(((ImageView) host.view(R.id.controls_selections_image)).getDrawable()).getCreatedFromResId());

        start();
        options(R.id.activity_game_menu_select_speed);
        waitWindow(GameOptionSpeedWindow.class);
        buy(R.id.activity_speed_up_button, R.id.unlock_option_buy);
        // The faster speed needs 1000 coins; after they are added, going back and buying again
        // selects speed 1 and spends them all.
        assertEquals(1000, neededCoins());
        player().addCoins(1000);
        back();
        waitWindow(GameOptionSpeedWindow.class);
        host.click(R.id.unlock_option_buy);
        assertEquals(1, SokobanSettings.getSelectedSpeed());
        assertEquals(0, coins());
        back();
        waitFor(GameController.class);
        // Speed 1 sets the move frame duration boost to 0.8.
        assertEquals(0.8f, SokobanGameSettings.MOVE_FRAME_DURATION_BOOST, 0);
    }
}
