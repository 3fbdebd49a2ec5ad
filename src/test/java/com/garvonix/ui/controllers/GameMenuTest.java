/*
 * Exercises the game menu and its neighbours through the running app. Each test starts a host into
 * the shared field, and finish() ends it afterwards. Helpers open the menu, send back by key or by
 * the bottom bar's button, read the next started intent, inspect the sound pool reflectively,
 * start the current campaign level and push on its board, and simulate leaving and returning to
 * trigger the rate-us check. Between them they cover the sound setting kept across launches, which
 * entries show and what exit asks on the main menu, in a level and in a challenge, back
 * navigation, the rate-us prompt and the top bar alerts.
 */
package com.garvonix.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvonix.garvonix.GameHost;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.StatisticsManager;
import com.garvonix.garvonix.engine.SokobanGame;
import com.garvonix.garvonix.model.SokobanSettings;
import com.garvonix.utils.SoundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The game menu (bottom bar options, menu button in play), back, the rate-us window and the top bar's info alerts. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {

    private GameHost host;

    @After
    public void finish() {
        host.finish();
    }

    private void options() {
        host.click(host.activity.findViewById(R.id.btn_options));
        assertTrue(host.window() instanceof GameMenuScreen);
    }

    private void backKey() {
        // Each back path here calls backReady before sending back; the key is sent as a down and
        // an up, then the host idles.
        host.backReady();
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.idle();
    }

    /** Waits for the bottom bar's back button to be grown, then taps it. */
    private void backButton() {
        View back = host.activity.findViewById(R.id.btn_back);
        // The button grows in with an animation, so it is only tapped once enabled and at full
        // scale.
        host.idleUntil(() -> back.isEnabled() && back.getScaleX() == 1f);
        host.backReady();
        host.click(back);
    }

    private String storePage() {
        // Robolectric's getNextStartedActivity consumes the intent, so each call sees only
        // activities started since the last one; the result is "action data", or null when nothing
        // started.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    private static SoundPool pool() throws Exception {
        // The pool sits in a private static field; null means the sound manager holds no pool,
        // which is what the tests expect while sound is off.
        java.lang.reflect.Field f = SoundManager.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(null);
    }

    private static boolean played(SoundPool pool) {
        boolean played = false;
        // True if any of the five push or step sounds was played, according to the shadow pool's
        // record.
        for (int sound : new int[] {R.raw.push1, R.raw.push2, R.raw.push3, R.raw.playersteps, R.raw.magic_walk}) {
            played |= shadowOf(pool).wasResourcePlayed(sound);
        }
        return played;
    }

    /** Main menu's Go: the current campaign level, until its board shows. */
    private SokobanGame play() {
        host.click(host.activity.findViewById(R.id.campaign_go_btn));
        // The board stays blurred while the level opens, so the wait also needs mIsBlurred to be
        // false.
        host.idleUntil(() -> host.screen() == host.director().getGameController() && !(Boolean) GameHost.field(host.boardView(), "mIsBlurred"));
        return (SokobanGame) GameHost.field(host.screen(), "mGame");
    }

    /** Holds and releases an arrow key and waits until the board has counted the push and the player stands. */
    private void push(SokobanGame game, int key, int pushes) {
        View v = host.view(key);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Pushes is the running total expected after this move, 1 after the first left and 2 after
        // the following down.
        host.idleUntil(() -> game.getBoard().getMoveCount() == pushes && !host.boardView().isMoving());
    }

    @Test
    public void soundOffIsKeptAndSilencesPlay() throws Exception {
        host = GameHost.start();
        SokobanGame game = play();
        SoundPool pool = pool();
        push(game, R.id.game_keyped_left, 1);
        assertTrue(played(pool));

        // The int overload of click taps the view with that id.
        host.click(R.id.game_button_menu);
        assertEquals("Sound: On", host.text(R.id.activity_game_menu_sound_text));
        host.click(R.id.activity_game_menu_sound);
        assertEquals("Sound: Off", host.text(R.id.activity_game_menu_sound_text));
        backKey();
        assertNull(host.window());
        // The record is cleared so only the second push counts.
        shadowOf(pool).clearPlayed();
        push(game, R.id.game_keyped_down, 2);
        assertFalse(played(pool));
        // With sound off the pool is released, not just muted.
        assertNull(pool());

        host.finish();
        // After a relaunch the setting is still off and no pool exists; turning sound on in the
        // menu creates one again.
        host = GameHost.launch();
        assertNull(pool());
        options();
        assertEquals("Sound: Off", host.text(R.id.activity_game_menu_sound_text));
        host.click(R.id.activity_game_menu_sound);
        assertEquals("Sound: On", host.text(R.id.activity_game_menu_sound_text));
        assertNotNull(pool());
    }

    private void assertEntries(int campaign, int mainMenu) {
        // Help, skip and speed belong to campaign play, and rate shows on the main menu; the
        // expected visibility of each group is passed in.
        for (int id : new int[] {R.id.activity_game_menu_help_level, R.id.activity_game_menu_skip_level, R.id.activity_game_menu_select_speed}) {
            assertEquals(campaign, host.view(id).getVisibility());
        }
        assertEquals(mainMenu, host.view(R.id.activity_game_menu_rate_game).getVisibility());
    }

    /** Opens the exit confirmation from the open menu, checks its title and answers it. */
    private void exit(String title, int answer) {
        host.click(R.id.activity_game_menu_exit_game);
        assertTrue(host.window() instanceof AlertWindow);
        assertEquals(title, host.text(com.tordevia.braingames.R.id.title));
        host.click(answer);
    }

    @Test
    public void menuEntriesAndExit() throws Exception {
        host = GameHost.start();
        options();
        // On the main menu the campaign entries are hidden and the rate entry is shown.
        assertEntries(View.GONE, View.VISIBLE);
        host.backReady();
        // Rating opens the store page, sets the never-show flag and closes the menu.
        host.click(R.id.activity_game_menu_rate_game);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.garvonix.garvonix", storePage());
        assertTrue(SokobanSettings.getShowRateUsNever());
        assertNull(host.window());
        options();
        // Cancelling exit keeps the app running with no window.
        exit("Exit Game", R.id.close_button);
        assertNull(host.window());

        play();
        host.click(R.id.game_button_menu);
        // In a campaign level the campaign entries show and rate is hidden; cancelling exit stays
        // in the level, and accepting it returns to the main menu.
        assertEntries(View.VISIBLE, View.GONE);
        exit("Exit the level?", R.id.close_button);
        assertNull(host.window());
        assertEquals(host.director().getGameController(), host.screen());
        host.click(R.id.game_button_menu);
        exit("Exit the level?", R.id.accept_button);
        assertEquals(host.director().getMainMenuScreen(), host.screen());

        host.click(host.activity.findViewById(R.id.challenges_btn));
        host.click(host.view(R.id.box2));
        View start = host.view(R.id.activity_load_level_start_button);
        host.idleUntil(() -> start.getVisibility() == View.VISIBLE && start.isEnabled());
        host.click(start);
        host.idleUntil(() -> host.screen() == host.director().getGameController() && !(Boolean) GameHost.field(host.boardView(), "mIsBlurred"));
        host.click(R.id.game_button_menu);
        // In a challenge all four entries are hidden, and accepting exit returns to the challenge
        // list, not the main menu.
        assertEntries(View.GONE, View.GONE);
        exit("Leave the challenge?", R.id.accept_button);
        assertEquals(host.director().getChallengesSelectMode(), host.screen());

        options();
        // Accepting exit on the main menu finishes the activity.
        exit("Exit Game", R.id.accept_button);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void backClosesWindowReturnsToParentAndLeaves() {
        host = GameHost.start();
        options();
        // Both the back key and the back button close the open menu.
        backKey();
        assertNull(host.window());
        options();
        backButton();
        assertNull(host.window());

        host.click(host.activity.findViewById(R.id.campaign_btn));
        assertEquals(host.director().getCampaignSelectMode(), host.screen());
        // From the campaign list, back returns to the main menu.
        backButton();
        assertEquals(host.director().getMainMenuScreen(), host.screen());
        host.click(host.activity.findViewById(R.id.challenges_btn));
        // Back is only sent once the challenge screen's back button has grown in.
        host.idleUntil(() -> host.activity.findViewById(R.id.btn_back).getScaleX() == 1f);
        backKey();
        assertEquals(host.director().getMainMenuScreen(), host.screen());
        View back = host.activity.findViewById(R.id.btn_back);
        // On the main menu the back button shrinks to zero and is disabled, and a further back key
        // finishes the activity.
        host.idleUntil(() -> back.getScaleX() == 0f && !back.isEnabled());
        backKey();
        assertTrue(host.activity.isFinishing());
    }

    /** Leaves the game and comes back to it on the main menu, runs the resume's check at once and waits out its delay. */
    private void resume(int challengesDone) {
        // The challenge count is set before resuming because the resume's check reads it to decide
        // whether to show the prompt.
        SharedObjects.getSharedPreference().edit().putInt(StatisticsManager.TOTAL_CHALLANGES_DONE_COUNT, challengesDone).apply();
        // Only the pause and resume run their AsyncTasks inline; the default executor is restored
        // right after.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host.controller.pause().resume();
        ShadowPausedAsyncTask.overrideExecutor(null);
        host.idle();
        // The main looper is advanced 1100 ms so the prompt's delay has passed before the window
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    private void rateUs(int answer) {
        assertTrue(host.window() instanceof RateUsWindow);
        host.backReady();
        host.click(answer);
        assertNull(host.window());
    }

    @Test
    public void rateUsWindowAtResumes() {
        host = GameHost.start();
        // Counts are tried in pairs, for example 11 shows nothing and 12 shows the prompt; "later"
        // opens no store page and lets it show again at 24.
        resume(11);
        assertNull(host.window());
        resume(12);
        rateUs(R.id.activity_rate_us_later);
        assertNull(storePage());
        resume(23);
        assertNull(host.window());
        resume(24);
        // After "now" the store opens and the prompt stays off, even at 100.
        rateUs(R.id.activity_rate_us_now);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.garvonix.garvonix", storePage());
        resume(100);
        assertNull(host.window());

        // Clearing the never flag lets the prompt show again at 112, and "never" turns it off for
        // 200.
        SokobanSettings.setShowRateUsNever(false);
        resume(112);
        rateUs(R.id.activity_rate_us_never);
        assertNull(storePage());
        resume(200);
        assertNull(host.window());

        // with no app for the store link, "now" still turns the prompt off
        SokobanSettings.setShowRateUsNever(false);
        shadowOf(host.activity.getApplication()).checkActivities(true);
        resume(204);
        rateUs(R.id.activity_rate_us_now);
        assertTrue(SokobanSettings.getShowRateUsNever());
    }

    @Test
    public void topBarStarsAndGemsAlerts() {
        host = GameHost.start();
        host.click(host.activity.findViewById(R.id.stars_container));
        assertEquals("Stars", host.text(com.tordevia.braingames.R.id.title));
        // The message begins with the top bar's star counter out of 3200, then a line break.
        assertTrue(host.text(R.id.message).startsWith("Collected Stars: " + ((TextView) host.activity.findViewById(R.id.stars_count)).getText() + "/3200\n"));
        host.click(R.id.accept_button);
        assertNull(host.window());
        host.click(host.activity.findViewById(R.id.medals_container));
        assertEquals("Gems", host.text(com.tordevia.braingames.R.id.title));
        // The gems alert has no close button, only accept.
        assertEquals(View.GONE, host.view(R.id.close_button).getVisibility());
        host.click(R.id.accept_button);
        assertNull(host.window());
    }
}
