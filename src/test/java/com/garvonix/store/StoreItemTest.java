/*
 * Checks buying the HERO_BULK store item with coins: the starting 500 coins are too few, a
 * purchase after adding 2600 leaves 100 (3100 minus a 3000 price), and buying an owned item again
 * succeeds without charging.
 */
package com.garvonix.store;

import static org.junit.Assert.*;

import com.garvonix.garvonix.GameHost;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.SokobanPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Buying a store item with coins. */
@RunWith(RobolectricTestRunner.class)
public class StoreItemTest {

    @Test
    public void buyPaysOnceAndOnlyWhenAffordable() {
        GameHost host = GameHost.start();
        SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();
        StoreItem bulk = SharedObjects.getStoreManager().getItem(StoreManager.StoreId.HERO_BULK);
        assertFalse(bulk.buy());
        assertFalse(bulk.isOwned());
        assertEquals(500, player.getCoins());
        player.addCoins(2600);
        // AsyncTasks now run on the calling thread, so any the purchase starts finish before buy
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(bulk.buy());
        assertTrue(bulk.isOwned());
        assertEquals(100, player.getCoins());
        // The item is already owned, so buy succeeds and the coin count stays at 100.
        assertTrue(bulk.buy());
        assertEquals(100, player.getCoins());
        host.idle();
        host.finish();
    }
}
