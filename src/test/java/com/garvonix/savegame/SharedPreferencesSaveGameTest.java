/*
 * Checks the serialized form of saved progress and the two rules that decide which save wins. A
 * round trip copies one value of each supported type into other preferences and rejects an
 * unsupported type or unreadable bytes. A cloud save written by a second API client is taken on
 * sign-in only when its version is higher than the local one, otherwise the local progress is
 * uploaded. A save code is loaded only when it has more stars than the current progress and
 * carries the star total, and a refused load leaves the activity and local data unchanged.
 */
package com.garvonix.savegame;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvonix.campaign.CampaignManager;
import com.garvonix.garvonix.GameHost;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.ui.controllers.GameMenuScreen;
import com.garvonix.ui.controllers.LoadGameScreen;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

/** The saved progress read back, and which save wins: the cloud's by a higher version, a code's by more stars. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesSaveGameTest {

    @Test
    public void savedProgressReadsBackWithEachTypeAndRejectsOthers() throws Exception {
        SharedPreferences from = RuntimeEnvironment.getApplication().getSharedPreferences("from", Context.MODE_PRIVATE);
        SharedPreferences to = RuntimeEnvironment.getApplication().getSharedPreferences("to", Context.MODE_PRIVATE);
        // One entry of each of the five types a save holds: int, boolean, float, String and long.
        from.edit().putInt("i", 7).putBoolean("b", true).putFloat("f", 1.5f).putString("s", "x").putLong("l", 3L).commit();
        // Serialize, parse back to a map, write through an editor and commit; the copy must equal
        // the source entry for entry.
        Map<String, Object> map = SharedPreferencesSaveGame.getDataMap(SharedPreferencesSaveGame.serializeSavedGame(from));
        SharedPreferences.Editor editor = to.edit();
        SharedPreferencesSaveGame.updateSharedPreferences(map, editor);
        editor.commit();
        assertEquals(from.getAll(), to.getAll());
        // A String set is not among the handled types, so writing the map throws a
        // RuntimeException.
        map.put("set", new HashSet<String>());
        assertThrows(RuntimeException.class, () -> SharedPreferencesSaveGame.updateSharedPreferences(map, to.edit()));
        // Three arbitrary bytes are not a serialized save, so parsing throws an IOException.
        assertThrows(IOException.class, () -> SharedPreferencesSaveGame.getDataMap(new byte[] {1, 2, 3}));
    }

    private static GameHost signIn(GameHost host) {
        // Sign-in recreates the activity, so the reloaded host is returned for callers to carry on
        // with.
        host.click(host.activity.findViewById(R.id.btn_google));
        return host.reloaded();
    }

    @Test
    public void cloudSaveWinsOnlyWithAHigherVersion() throws Exception {
        GameHost host = GameHost.start();
        SharedPreferences sp = SharedObjects.getSharedPreference(), other = host.activity.getSharedPreferences("other", Context.MODE_PRIVATE);
        // A second client, connected before use, writes to the cloud the way another device would;
        // its callbacks do nothing.
        GoogleApiClient client = new GoogleApiClient.Builder(host.activity).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            public void onConnected(Bundle hint) {
            }

            public void onConnectionSuspended(int cause) {
            }
        }).build();
        client.connect();
        host.idle();
        // another device saves 4 stars to the cloud as version 5
        other.edit().putLong("SAVE_GAME_VERSION", 4).putInt("CAMPAIGN_TOTAL_STAR", 4).commit();
        new SharedPreferencesSaveGame(client, other).saveGame(other);
        host = signIn(host);
        // The freshly started game has a lower version than the cloud save, so sign-in takes the
        // cloud's 4 stars and leaves the cloud copy at 4.
        assertEquals(4, sp.getInt("CAMPAIGN_TOTAL_STAR", 0));
        assertEquals(4, SaveGameTest.cloud().get("CAMPAIGN_TOTAL_STAR"));
        // a device whose own save has the cloud's version keeps its 1 star and uploads it
        long version = (Long) SaveGameTest.cloud().get("SAVE_GAME_VERSION");
        host.finish();
        // Local data is cleared and given the cloud's exact version; with equal versions the local
        // 1 star is kept and overwrites the cloud.
        sp.edit().clear().putLong("SAVE_GAME_VERSION", version).putInt("CAMPAIGN_TOTAL_STAR", 1).commit();
        host = signIn(GameHost.launch());
        assertEquals(1, sp.getInt("CAMPAIGN_TOTAL_STAR", 0));
        assertEquals(1, SaveGameTest.cloud().get("CAMPAIGN_TOTAL_STAR"));
        host.finish();
    }

    @Test
    public void codeLoadsOnlyWithMoreStarsAndGoodData() throws Exception {
        GameHost host = GameHost.start();
        SharedPreferences sp = SharedObjects.getSharedPreference(), other = host.activity.getSharedPreferences("other", Context.MODE_PRIVATE);
        // Current progress is one level at two stars, 2 stars in all.
        SharedObjects.getCampaignManager().setLevelState(2, 1, 0, CampaignManager.LEVEL_COMPLETED_2_STAR);
        // This save also has 2 stars, on a different level, and is refused because equal is not
        // more.
        other.edit().putInt("CAMPAIGN_TOTAL_STAR", 2).putString("CAMPAIGN_LEVELS_2_2", "2" + ":0".repeat(99)).commit();
        String same = SharedObjects.getGameServer().saveGame(Base64.encodeToString(SharedPreferencesSaveGame.serializeSavedGame(other), Base64.DEFAULT));
        // The second save lacks the star total, which the load reports as bad game data.
        other.edit().remove("CAMPAIGN_TOTAL_STAR").commit();
        String bad = SharedObjects.getGameServer().saveGame(Base64.encodeToString(SharedPreferencesSaveGame.serializeSavedGame(other), Base64.DEFAULT));
        host.click(host.activity.findViewById(R.id.btn_options));
        host.idleUntil(() -> host.window() instanceof GameMenuScreen);
        host.click(host.activity.findViewById(R.id.activity_game_menu_load_game));
        host.idleUntil(() -> host.window() instanceof LoadGameScreen);
        TextView error = host.activity.findViewById(R.id.activity_welcome_error);
        EditText input = host.activity.findViewById(R.id.activity_welcome_name_input);
        String[][] cases = {{same, "Seems like current game progress is much better than saved one! Can't load."}, {bad, "Oh damn! The Game data is not good :("}};
        for (String[] c : cases) {
            input.setText(c[0]);
            host.click(host.activity.findViewById(R.id.accept_button));
            host.idleUntil(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(c[1], error.getText().toString());
        }
        // Neither refused load recreated the activity, and the other save's level never reached
        // the local preferences.
        assertSame(host.activity, host.controller.get());
        assertNull(sp.getString("CAMPAIGN_LEVELS_2_2", null));
        host.finish();
    }
}
