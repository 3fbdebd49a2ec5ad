/*
 * Exercises the coin balance of the player held by the running app. The top bar's coins_count text
 * follows each change, and a SokobanPlayer newly read from shared preferences sees the stored
 * balance. A second createNewSokobanPlayer on the same preferences keeps the first account's id.
 */
package com.garvonix.garvonix.model;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.garvonix.garvonix.GameHost;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.server.ParseGameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Paying and adding coins: the balance, what is stored and what the top bar shows; the stored account at the next launch. */
@RunWith(RobolectricTestRunner.class)
public class SokobanPlayerTest {

    @Test
    public void payAndAddCoins() {
        GameHost host = GameHost.start();
        // overrideExecutor makes AsyncTask work run at once on the calling thread, so the work
        // behind each coin change has finished before the next check.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();
        TextView shown = host.activity.findViewById(R.id.coins_count);
        // A fresh start holds 500 coins. Paying 501 fails and leaves the balance as it was, while
        // paying exactly 500 succeeds and leaves 0.
        assertEquals(500, player.getCoins());
        assertFalse(player.payCoins(501));
        assertEquals(500, player.getCoins());
        assertTrue(player.payCoins(500));
        assertEquals("0", shown.getText().toString());
        player.addCoins(1234);
        // The shown count is grouped by thousands, so 1234 displays as 1,234.
        assertEquals("1,234", shown.getText().toString());
        assertEquals(1234, new SokobanPlayer(SharedObjects.getSharedPreference()).getCoins());
        // Adding -5000 to 1234 stops at 0 instead of going negative.
        player.addCoins(-5000);
        assertEquals(0, player.getCoins());
        host.idle();
        host.finish();
    }

    @Test
    public void storedAccountIsKeptWhenTheNextLaunchRegisters() {
        ParseGameServer.reset();
        SharedPreferences sp = SharedObjects.getSharedPreference();
        SokobanPlayer player = new SokobanPlayerFactory().createNewSokobanPlayer(sp);
        // setName returns true once the name is set, and the next factory call on the same
        // preferences reuses the stored id.
        assertTrue(player.setName("Ann"));
        assertEquals(player.getUserId(), new SokobanPlayerFactory().createNewSokobanPlayer(sp).getUserId());
    }
}
