/*
 * Drives the whole app under Robolectric to check saving and loading progress through the game
 * menu, the Google and Facebook sign-in buttons, and the invite that follows a published
 * challenge. Each test starts the app through GameHost.start into the shared host field, and
 * finish() ends whichever host is current when the test is over. The helpers read views by id,
 * open a window from the options menu, decode the cloud snapshot, and win and publish a challenge.
 * Progress, the campaign and the server are reached through the SharedObjects accessors, so a test
 * sees what the screens wrote.
 */
package com.garvonix.savegame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonix.campaign.CampaignManager;
import com.garvonix.garvonix.GameHost;
import com.garvonix.garvonix.GameResultScreen;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.SokobanBoard;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.server.OrderBy;
import com.garvonix.server.ParseGameServer;
import com.garvonix.server.ScoreOrderBy;
import com.garvonix.ui.controllers.*;
import com.google.android.gms.games.Games;
import com.tordevia.braingames.GameApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Save and load by code from the game menu, Google and Facebook sign-in from the bottom bar, and the invite after a published challenge. */
@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {
    /**
     * The running activity wrapper; tests assign it on start and replace it with the result of
     * reloaded() or launch() whenever the activity is recreated.
     */
    private GameHost host;

    @After
    public void finish() {
        // Ends the host that is current at the end of the test, which is the latest one after any
        // reload or relaunch.
        host.finish();
    }

    private View view(int id) {
        return host.activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Taps the bottom bar's options button, waits for the game menu, taps the given entry, then
     * blocks until the shown window is an instance of the given class.
     */
    private void menu(int item, Class<?> window) {
        host.click(view(R.id.btn_options));
        host.idleUntil(() -> host.window() instanceof GameMenuScreen);
        host.click(view(item));
        host.idleUntil(() -> window.isInstance(host.window()));
    }

    /**
     * Takes the bytes of the snapshot kept under the name "snapshot" in Games.Snapshots.saved and
     * parses them with the same getDataMap the app uses; any failure becomes an AssertionError, so
     * callers, including idleUntil lambdas, need not declare a checked exception.
     */
    static Map<String, Object> cloud() {
        try {
            return SharedPreferencesSaveGame.getDataMap(Games.Snapshots.saved.get("snapshot").getSnapshotContents().readFully());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates a new player in the shared preferences and names it; the player is returned so a
     * test can later read state such as its Facebook id.
     */
    private static SokobanPlayer register() {
        SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().createNewSokobanPlayer(SharedObjects.getSharedPreference());
        player.setName("Ann");
        return player;
    }

    /** Wins today's 2-box time race and publishes it: its boxes are put on their targets, then a step ends it. */
    private void race() {
        host.click(view(R.id.challenges_btn));
        host.idleUntil(() -> host.screen() instanceof ChallengesSelectMode);
        // The list is read reflectively; the wait below needs it to have slid into place
        // (translation 0) and to hold more than three rows, so that row 2 exists before it is
        // tapped.
        ListView list = (ListView) GameHost.field(host.screen(), "mList");
        host.idleUntil(() -> list.getTranslationY() == 0 && list.getChildCount() > 3);
        host.click(list.getChildAt(2).findViewById(R.id.box2));
        host.idleUntil(() -> host.screen() instanceof LoadScreen && view(R.id.activity_load_level_start_button).getVisibility() == View.VISIBLE);
        host.click(view(R.id.activity_load_level_start_button));
        host.idleUntil(() -> host.screen() instanceof GameController);
        SokobanBoard board = host.director().getBoardController().getCurrentGame().getBoard();
        board.setState(board.getStorageLocation(), board.getPlayerLocation());
        // With every box already placed, any step that succeeds ends the game, and a wall may
        // block some directions, so the keys are tried in turn and tapping stops once the result
        // screen shows.
        for (int key : new int[] {R.id.game_keyped_up, R.id.game_keyped_down, R.id.game_keyped_left, R.id.game_keyped_right}) {
            if (!(host.screen() instanceof GameResultScreen)) {
                view(key).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                view(key).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
                // Each key gets a down and an up touch, and the board view must stop moving before
                // the next key is tried.
                host.idleUntil(() -> !host.boardView().isMoving());
            }
        }
        // The wait also needs the result screen's mPublishDone flag, so callers can count on the
        // score being on the server.
        host.idleUntil(() -> host.screen() instanceof GameResultScreen && (Boolean) GameHost.field(host.screen(), "mPublishDone"));
    }

    @Test
    public void saveGameShowsItsCodeAndATapRetriesAFailure() throws Exception {
        host = GameHost.start();
        // One level at two stars makes a total of 2, the value checked in the uploaded data at the
        // end.
        SharedObjects.getCampaignManager().setLevelState(2, 1, 0, CampaignManager.LEVEL_COMPLETED_2_STAR);
        // With the server offline the first save fails and the screen shows its error text instead
        // of a code.
        ParseGameServer.offline = true;
        menu(R.id.activity_game_menu_save_game, SaveGameScreen.class);
        TextView error = (TextView) view(R.id.activity_welcome_error);
        host.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().toString().startsWith("Unable to save game!"));
        ParseGameServer.offline = false;
        // Once the server is back, tapping the error retries the save; on success the error is
        // hidden and the code is shown.
        host.click(error);
        host.idleUntil(() -> view(R.id.save_code_value).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        // The server returns the Base64 text the screen uploaded under that code, and decoding it
        // gives the saved preferences map.
        String saved = SharedObjects.getGameServer().loadGame(text(R.id.save_code_value));
        assertEquals(2, SharedPreferencesSaveGame.getDataMap(Base64.decode(saved, Base64.DEFAULT)).get("CAMPAIGN_TOTAL_STAR"));
    }

    @Test
    public void loadGameTakesACodeWithMoreStarsAndReloads() throws Exception {
        host = GameHost.start();
        SharedPreferences other = host.activity.getSharedPreferences("other", Context.MODE_PRIVATE);
        // The save is built in a separate preferences file: 2 total stars and a level 2-1 entry of
        // 100 colon-separated values, the first 2 and the other 99 zero.
        other.edit().putInt("CAMPAIGN_TOTAL_STAR", 2).putString("CAMPAIGN_LEVELS_2_1", "2" + ":0".repeat(99)).commit();
        // Serialized, Base64-encoded and stored on the server the same way the save screen stores
        // one; the returned code is what the player types.
        String code = SharedObjects.getGameServer().saveGame(Base64.encodeToString(SharedPreferencesSaveGame.serializeSavedGame(other), Base64.DEFAULT));
        menu(R.id.activity_game_menu_load_game, LoadGameScreen.class);
        TextView error = (TextView) view(R.id.activity_welcome_error);
        // An empty input is rejected at once with the insert-code message, so no wait is needed
        // before the check.
        host.click(view(R.id.accept_button));
        assertEquals("Please insert the Save Code in the input box!", error.getText().toString());
        EditText input = (EditText) view(R.id.activity_welcome_name_input);
        // One extra digit gives a code that differs from the stored one, so the load fails and
        // reports an invalid code.
        input.setText(code + "0");
        host.click(view(R.id.accept_button));
        host.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Code is not valid, please try a different one.", error.getText().toString());
        input.setText(code);
        host.click(view(R.id.accept_button));
        // The correct code makes the app recreate the activity; reloaded returns a host for the
        // new one, from which the level state and the star counter are read.
        host = host.reloaded();
        assertEquals(CampaignManager.LEVEL_COMPLETED_2_STAR, SharedObjects.getCampaignManager().getLevelState(2, 1, 0));
        assertEquals("2", text(R.id.stars_count));
        // the destroyed activity's controllers went with it
        assertEquals(3, ((List<?>) GameHost.field(((GameApplication) host.activity.getApplication()).LifeCycleManager, "mControllers")).size());
    }

    @Test
    public void googleSignInSavesToTheCloudAfterEachResultAndReconnects() throws Exception {
        host = GameHost.start();
        SharedPreferences sp = SharedObjects.getSharedPreference();
        View google = view(R.id.btn_google);
        // The button is hidden once sign-in has gone through.
        host.click(google);
        host.idleUntil(() -> google.getVisibility() == View.GONE);
        // Sign-in recreates the activity; afterwards the button stays hidden, the loaded flag is
        // set and the cloud copy carries the local version.
        host = host.reloaded();
        assertEquals(View.GONE, view(R.id.btn_google).getVisibility());
        assertTrue(sp.getBoolean("SAVE_GAME_LOADED", false));
        assertEquals(sp.getLong("SAVE_GAME_VERSION", 0), cloud().get("SAVE_GAME_VERSION"));
        // the load closed the snapshot it read, the save committed its own
        assertTrue(Games.Snapshots.open.isEmpty());
        // The version is kept so the save after the race can be checked as exactly one higher, for
        // example 3 locally means the upload must carry 4.
        long version = sp.getLong("SAVE_GAME_VERSION", 0);
        register();
        race();
        // Winning the race triggers a cloud save, and the R.id.savegame badge then shows "Saved!".
        host.idleUntil(() -> Long.valueOf(version + 1).equals(cloud().get("SAVE_GAME_VERSION"))
                && view(R.id.savegame) != null && "Saved!".equals(text(R.id.savegame_text)));
        int coins = sp.getInt("SokobanPlayer_coins", 0);
        // More than 500 coins shows the win's reward was counted, and the cloud copy must hold the
        // same count.
        assertTrue(coins > 500);
        assertEquals(coins, cloud().get("SokobanPlayer_coins"));
        host.finish();
        // A cold launch after a finished session reconnects the API client without any tap, and
        // the sign-in button starts hidden.
        host = GameHost.launch();
        assertEquals(View.GONE, view(R.id.btn_google).getVisibility());
        assertTrue(SharedObjects.getGoogleApiClient().isConnected());
    }

    @Test
    public void facebookSignInSendsTheIdKeepsFriendsAndInvitesAfterAPublishedChallenge() throws Exception {
        host = GameHost.start();
        SokobanPlayer player = register();
        View facebook = view(R.id.btn_facebook);
        host.click(facebook);
        // The wait needs the button hidden and the player to carry the Facebook id "1000".
        host.idleUntil(() -> facebook.getVisibility() == View.GONE && "1000".equals(player.getFacebookId()));
        // The friends list is stored as an empty JSON array, not left missing.
        assertEquals("[]", SharedObjects.getSharedPreference().getString("SokobanPlayer_fb_friends", null));
        race();
        View invite = view(R.id.activity_game_result_button_challenge_friends);
        // The invite button only shows once the race's score has been published.
        host.idleUntil(() -> invite.getVisibility() == View.VISIBLE);
        host.click(invite);
        // Tapping invite starts a share intent whose text is the game's store page.
        Intent sent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.garvonix.garvonix", sent.getStringExtra(Intent.EXTRA_TEXT));
        SokobanGameChallange game = (SokobanGameChallange) SharedObjects.getCurrentGame();
        // The top row of that day's scores for the published challenge must carry the signed-in
        // player's Facebook id.
        assertEquals("1000", SharedObjects.getGameServer().getScores(game.getGameTypeForPublish(), game.getGameDayForPublish(), ScoreOrderBy.SCORE, OrderBy.ASC, 1, 1).get(0).playerFacebookId);
    }
}
