/*
 * Drives the game through Robolectric to check heroes, hero power training, store items bought in
 * the options and the get-coins screen, reading coins and ownership back from the current player
 * and the store. Each test starts a GameHost, taps views by id and waits with idleUntil for
 * windows or texts before asserting, and helpers such as waitWindow, back and train wrap those
 * repeated waits. A new player holds 500 coins, so each "You need N more coins" message gives an
 * item's price as N plus the balance at that moment. PaidBilling is bound as the billing service
 * for the purchase test only, and the @After method finishes whichever host the test left in the
 * field.
 */
package com.garvonix.ui.controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.garvonix.garvonix.GameHost;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.garvonix.model.SokobanSettings;
import com.garvonix.garvonix.views.SuperHeroPowerInformation;
import com.garvonix.store.StoreManager.StoreId;
import com.tordevia.braingames.java.memory.MemoryCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Heroes, super powers, store items and coins, from the main menu through the screens. */
@RunWith(RobolectricTestRunner.class)
public class HeroesTest {
    /**
     * Each test assigns this through start or launch, and finish relies on it, so a test that
     * never assigns it fails in teardown with a NullPointerException.
     */
    private GameHost host;

    /**
     * Runs after every test; storeItemsBoughtInOptionsStayOwned finishes its first host itself and
     * replaces it, so only the second host is finished here.
     */
    @After
    public void finish() {
        host.finish();
    }

    /**
     * Looks up the current player on every call instead of keeping one, so coin and hero checks
     * see whatever player the factory holds at that moment.
     */
    private SokobanPlayer player() {
        return SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();
    }

    private void waitWindow(Class<?> window) {
        // A window counts as ready only when it is the requested type and its mViewContainer, read
        // through GameHost.field, has translationY back at 0, so no tap is sent while the window
        // is still offset.
        host.idleUntil(() -> window.isInstance(host.window()) && ((View) GameHost.field(host.window(), "mViewContainer")).getTranslationY() == 0);
    }

    private void back() {
        // backReady is called before the director receives the press, and a single idle follows;
        // callers that need the previous window wait for it themselves, as with waitWindow after
        // each back.
        host.backReady();
        host.director().onBackPressed();
        host.idle();
    }

    private void heroes() {
        host.click(host.activity.findViewById(R.id.hero_image));
        waitWindow(HeroesWindow.class);
    }

    private void assertWall(int drawable) {
        // The first wall's bitmap must be the very object cached under the drawable id as a
        // string; assertSame fails for a bitmap decoded separately from the same drawable.
        Object wall = ((List<?>) GameHost.field(host.boardView(), "mWalls")).get(0);
        assertSame(MemoryCache.BitmapCache().get(String.valueOf(drawable)), GameHost.field(wall, "mBitmap"));
    }

    private View power(int id) {
        // Only the first row of the powers container is searched, so every helper here works on
        // the first power shown.
        return ((ViewGroup) host.view(R.id.super_powers_container)).getChildAt(0).findViewById(id);
    }

    /** Turns the hero's power row to its offer and accepts it. */
    private void train() {
        // Each wait guards a tap: the train button must be enabled, then the offer's accept button
        // shown and enabled. When coins are short, that accept opens the get-coins screen instead
        // of buying.
        host.idleUntil(() -> power(R.id.hero_information_super_power_train).isEnabled());
        host.click(power(R.id.hero_information_super_power_train));
        host.idleUntil(() -> power(R.id.accept_button).isShown() && power(R.id.accept_button).isEnabled());
        host.click(power(R.id.accept_button));
    }

    @Test
    public void chooseAndUnlockHeroes() {
        host = GameHost.start();
        heroes();
        assertEquals("SuperBen", host.text(R.id.screen_title));
        // The current hero, SuperBen, is the screen title, and its own entry is hidden.
        assertEquals(View.GONE, host.view(R.id.hero_superben).getVisibility());
        host.click(R.id.hero_anne_bonny);
        // The hero_anne_bonny entry cannot be unlocked yet: the message names Bulk as needed
        // first, and no accept button is offered.
        assertEquals(View.VISIBLE, host.view(R.id.hero_cant_unlock).getVisibility());
        assertEquals("Bulk", host.text(R.id.hero_cant_unlock_names));
        assertFalse(host.view(R.id.accept_button).isShown());
        host.click(R.id.hero_bulk);
        assertEquals("3000", host.text(R.id.hero_unlock_cost));
        host.click(R.id.accept_button);
        // Bulk costs 3000 and the new player has 500, so the shortfall reads 3000 - 500 = 2500.
        waitWindow(GetCoinsScreen.class);
        assertEquals("You need 2500 more coins", host.text(R.id.needed_coins_text));

        // 12500 more makes 13000; Bulk then leaves 13000 - 3000 = 10000, and the second hero's
        // 10000 price leaves 0.
        player().addCoins(12500);
        back();
        waitWindow(HeroesWindow.class);
        // The failed purchase left the chosen hero unchanged.
        assertEquals("SuperBen", player().getHero().getName());
        host.click(R.id.hero_bulk);
        host.click(R.id.accept_button);
        assertEquals(10000, player().getCoins());
        assertEquals("Bulk", player().getHero().getName());
        // Unlocking a hero also makes it current and swaps the board's wall bitmap.
        assertWall(R.drawable.bulk_wall);
        host.click(R.id.hero_anne_bonny);
        assertEquals("10000", host.text(R.id.hero_unlock_cost));
        host.click(R.id.accept_button);
        assertEquals(0, player().getCoins());
        // The hero behind the hero_anne_bonny entry is named Mystic.
        assertEquals("Mystic", player().getHero().getName());
        assertWall(R.drawable.mystic_wall);
        // Switching back to an owned hero costs nothing and shows no lock.
        host.click(R.id.hero_bulk);
        assertEquals("Bulk", player().getHero().getName());
        assertEquals(View.GONE, host.view(R.id.hero_locked).getVisibility());
        assertEquals(0, player().getCoins());
    }

    @Test
    public void chosenHeroIsDrawnAtNextLaunch() {
        // UI_SETTINGS is forced to SuperBen before start, so a Bulk wall can only come from the
        // preferences written next.
        SokobanGameSettings.UI_SETTINGS = SokobanGameSettings.UI.SuperBen;
        // Marks Bulk as owned and active hero index 1 before the host starts, as a saved earlier
        // choice would.
        SharedObjects.getSharedPreference().edit().putBoolean("store_key_HERO_BULK", true).putInt("GarvoNixFactory_activeHero", 1).commit();
        host = GameHost.start();
        assertWall(R.drawable.bulk_wall);
    }

    @Test
    public void trainPowersAndSeeThemInPlay() {
        host = GameHost.start();
        host.click(host.activity.findViewById(R.id.challenges_btn));
        // The challenges list must have its 5 rows laid out before the third row's box2 can be
        // tapped.
        host.idleUntil(() -> host.screen() instanceof ChallengesSelectMode && ((ListView) GameHost.field(host.screen(), "mList")).getChildCount() == 5);
        host.click(((ListView) GameHost.field(host.screen(), "mList")).getChildAt(2).findViewById(R.id.box2));
        // Start is tapped only once the load screen shows its start button.
        host.idleUntil(() -> host.screen() instanceof LoadScreen && host.view(R.id.activity_load_level_start_button).getVisibility() == View.VISIBLE);
        host.click(R.id.activity_load_level_start_button);
        host.idleUntil(() -> host.screen() instanceof GameController);
        // With no power trained, undo costs 50 in this challenge.
        assertEquals("50", host.text(R.id.game_data_undo_cost));

        heroes();
        train();
        waitWindow(GetCoinsScreen.class);
        // The first training level costs 500 + 3500 = 4000 coins.
        assertEquals("You need 3500 more coins", host.text(R.id.needed_coins_text));
        // 26500 more makes 27000; the three levels trained below leave 9000, so together they cost
        // 18000.
        player().addCoins(26500);
        back();
        waitWindow(HeroesWindow.class);
        // Three levels fill the power, after which the train button is gone.
        for (int level = 1; level <= 3; level++) {
            train();
        }
        assertEquals("Experienced  (3/3)", ((TextView) power(R.id.hero_information_super_power_name)).getText().toString());
        assertEquals(View.GONE, power(R.id.hero_information_super_power_train).getVisibility());
        assertEquals(9000, player().getCoins());
        back();
        // With SuperBen's power at 3/3 the game shows undo as 0 and restart as 0:00.
        host.idleUntil(() -> host.window() == null && host.text(R.id.game_data_undo_cost).equals("0"));
        assertEquals("0:00", host.text(R.id.game_data_restart_cost));

        heroes();
        // Bulk at 3000 leaves 9000 - 3000 = 6000, and its first training level spends all of it,
        // so that level costs 6000.
        host.click(R.id.hero_bulk);
        host.click(R.id.accept_button);
        train();
        assertEquals(0, player().getCoins());
        back();
        // With Bulk chosen the undo cost is back to 50, and the push frame boost reads 0.95 while
        // the move boost stays 1.
        host.idleUntil(() -> host.window() == null && host.text(R.id.game_data_undo_cost).equals("50"));
        assertEquals(0.95f, SokobanGameSettings.PUSH_FRAME_DURATION_BOOST, 0);
        assertEquals(1f, SokobanGameSettings.MOVE_FRAME_DURATION_BOOST, 0);
    }

    @Test
    public void storeItemsBoughtInOptionsStayOwned() {
        host = GameHost.start();
        host.click(host.activity.findViewById(R.id.btn_options));
        host.click(R.id.activity_game_menu_select_controls);
        waitWindow(GameOptionControlsWindow.class);
        host.click(R.id.activity_select_control_swipe_button);
        host.idleUntil(() -> host.view(R.id.control_swipe_unlock_option_buy).isShown());
        host.click(R.id.control_swipe_unlock_option_buy);
        // The swipe control costs the whole 500 starting balance, and buying it also selects it.
        assertEquals(0, player().getCoins());
        assertEquals(SokobanSettings.CONTROL_SWIPE, SokobanSettings.getSelectedControls());
        host.click(R.id.activity_select_control_auto_button);
        host.idleUntil(() -> host.view(R.id.control_auto_unlock_option_buy).isShown());
        host.click(R.id.control_auto_unlock_option_buy);
        waitWindow(GetCoinsScreen.class);
        // From 0 coins the auto control needs 800.
        assertEquals("You need 800 more coins", host.text(R.id.needed_coins_text));
        // 1800 added, minus the 800 price, leaves 1000, which the speed-up purchase below spends
        // in full.
        player().addCoins(1800);
        back();
        waitWindow(GameOptionControlsWindow.class);
        host.click(R.id.activity_select_control_auto_button);
        host.idleUntil(() -> host.view(R.id.control_auto_unlock_option_buy).isShown());
        host.click(R.id.control_auto_unlock_option_buy);
        assertEquals(1000, player().getCoins());
        assertEquals(SokobanSettings.CONTROL_BOX_MOVE, SokobanSettings.getSelectedControls());
        back();

        host.idleUntil(() -> host.window() == null);
        // The speed option is reached from the in-game menu of a campaign level, not from the main
        // menu's options.
        host.click(R.id.campaign_go_btn);
        host.idleUntil(() -> host.screen() instanceof GameController && host.window() == null);
        host.click(R.id.game_button_menu);
        host.click(R.id.activity_game_menu_select_speed);
        waitWindow(GameOptionSpeedWindow.class);
        host.click(R.id.activity_speed_up_button);
        host.idleUntil(() -> host.view(R.id.unlock_option_buy).isShown());
        host.click(R.id.unlock_option_buy);
        assertEquals(0, player().getCoins());
        // Buying the speed-up selects speed 1.
        assertEquals(1, SokobanSettings.getSelectedSpeed());

        host.finish();
        // A new host is launched after the first is finished, so everything checked below has to
        // come from what the purchases stored.
        host = GameHost.launch();
        host.click(host.activity.findViewById(R.id.btn_options));
        host.click(R.id.activity_game_menu_select_controls);
        waitWindow(GameOptionControlsWindow.class);
        // Both bought controls show no lock after the relaunch, and swipe can be selected again.
        assertEquals(View.GONE, host.view(R.id.activity_select_control_swipe_locked).getVisibility());
        assertEquals(View.GONE, host.view(R.id.activity_select_control_auto_locked).getVisibility());
        host.click(R.id.activity_select_control_swipe_button);
        assertEquals(SokobanSettings.CONTROL_SWIPE, SokobanSettings.getSelectedControls());
        // The store also reports all three items as owned.
        for (StoreId id : new StoreId[] {StoreId.GAME_CONTROLS_SWIPE, StoreId.GAME_CONTROLS_BOX_MOVE, StoreId.GAME_CAMPAIGN_SPEED}) {
            assertTrue(SharedObjects.getStoreManager().getItem(id).isOwned());
        }
        assertEquals(0, player().getCoins());
    }

    @Test
    public void getCoinsFromTopBarBuysNothingUnpaid() {
        host = GameHost.start();
        host.click(host.activity.findViewById(R.id.coins_container));
        waitWindow(GetCoinsScreen.class);
        assertEquals("Get Coins", host.text(R.id.screen_title));
        // Opened from the top bar rather than from a shortfall, so no needed-coins line is shown.
        assertEquals(View.GONE, host.view(R.id.needed_coins_text).getVisibility());
        // With no billing service set up in this test, the screen reports that it cannot reach the
        // Play Store, leaves the pack without a click listener and keeps the balance at 500.
        host.idleUntil(() -> host.text(R.id.msg).equals("Unable to connect to Play Store."));
        assertFalse(host.view(R.id.item1).hasOnClickListeners());
        assertEquals(500, player().getCoins());
    }

    /** A paid billing service, among the tests alone: it prices the packs asked for, hands out a buy intent and, once the screen has drawn, consumes the purchase it sold. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * The sku of the last buy intent; result and consumePurchase both read it, so getBuyIntent
         * must run first.
         */
        String sold;
        /**
         * Stays closed until the test counts it down, which holds consumePurchase back until the
         * test allows it.
         */
        final CountDownLatch answer = new CountDownLatch(1);

        public Bundle getSkuDetails(int version, String pkg, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            // Each requested sku becomes a details entry priced "$" plus its sixth character
            // (charAt(5)); the test waits for item2's cost to read "$2".
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + sku + "\",\"price\":\"$" + sku.charAt(5) + "\"}");
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
            sold = sku;
            Bundle bundle = new Bundle();
            // An empty immutable intent is enough, because the test reads the sender request and
            // answers it itself through callOnActivityResult.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        /**
         * No earlier purchases are reported.
         */
        public Bundle getPurchases(int version, String pkg, String type, String token) {
            return null;
        }

        public int consumePurchase(int version, String pkg, String token) throws RemoteException {
            try {
                // Blocks the calling thread until answer is counted down. The test thread does
                // that countdown, so consumption must run on another thread or the test would
                // hang. An interruption becomes a RemoteException.
                answer.await();
            } catch (InterruptedException e) {
                throw new RemoteException();
            }
            // Returns 0 for the token that result() handed out for the sold sku, and 8 for any
            // other.
            return token.equals("token-" + sold) ? 0 : 8;
        }

        Intent result() {
            // The purchase data delivered back through onActivityResult, carrying the one token
            // that consumePurchase accepts.
            return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sold + "\",\"purchaseToken\":\"token-" + sold + "\"}");
        }
    }

    @Test
    public void purchaseAddsItsPacksCoins() {
        PaidBilling billing = new PaidBilling();
        // Binding to the com.android.vending Billing component now yields this PaidBilling object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), billing);
        host = GameHost.start();
        host.click(host.activity.findViewById(R.id.coins_container));
        waitWindow(GetCoinsScreen.class);
        // A loaded price and an empty message show that the screen has reached the service.
        host.idleUntil(() -> host.text(R.id.item2_cost).equals("$2") && host.text(R.id.msg).isEmpty());
        host.click(R.id.item2);
        // Tapping the pack starts the buy intent for a result with request code 1001.
        assertEquals(1001, shadowOf(host.activity).getLastIntentSenderRequest().requestCode);
        // Delivers the purchase back under the same request code.
        shadowOf(host.activity).callOnActivityResult(1001, Activity.RESULT_OK, billing.result());
        host.idleUntil(() -> !host.activity.getWindow().getDecorView().isLayoutRequested());
        // Consumption is released only after the screen has finished its layout pass.
        billing.answer.countDown();
        // Pack two adds 22000, so 500 + 22000 = 22500, shown with a thousands separator.
        host.idleUntil(() -> host.text(R.id.msg).equals("Success! 22000 coins added!"));
        assertEquals(22500, player().getCoins());
        assertEquals("22,500", ((TextView) host.activity.findViewById(R.id.coins_count)).getText().toString());
    }

    /**
     * Opens the name screen from the main menu's options, types the name, calls backReady and taps
     * accept; callers wait for the outcome.
     */
    private void rename(String name) {
        host.idleUntil(() -> host.window() == null);
        host.click(host.activity.findViewById(R.id.btn_options));
        host.click(R.id.activity_game_menu_change_name);
        waitWindow(PlayerNameScreen.class);
        ((TextView) host.view(R.id.activity_welcome_name_input)).setText(name);
        host.backReady();
        host.click(R.id.accept_button);
    }

    @Test
    public void renamePlayer() {
        host = GameHost.start();
        rename(" ");
        // A blank name is rejected and the screen stays open, pricing this rename as free and the
        // next at 2000.
        assertEquals("A hero must have a name!", host.text(R.id.activity_welcome_error));
        assertEquals("Free", host.text(R.id.current_cost));
        assertEquals("2000", host.text(R.id.next_cost));
        ((TextView) host.view(R.id.activity_welcome_name_input)).setText("Ann");
        host.click(R.id.accept_button);
        host.idleUntil(() -> host.window() == null);
        assertEquals("Ann", player().getName());
        // The free rename leaves the 500 coins untouched.
        assertEquals(500, player().getCoins());

        // Renaming to the current name just closes the window; the later shortfall of 2000 - 500 =
        // 1500 shows it charged nothing.
        rename("Ann");
        host.idleUntil(() -> host.window() == null);
        rename("Bob");
        waitWindow(GetCoinsScreen.class);
        assertEquals("You need 1500 more coins", host.text(R.id.needed_coins_text));
        // 1500 more makes exactly the 2000 price; after coming back, current cost reads 2000 and
        // the next one 4000.
        player().addCoins(1500);
        back();
        waitWindow(PlayerNameScreen.class);
        assertEquals("2000", host.text(R.id.current_cost));
        assertEquals("4000", host.text(R.id.next_cost));
        ((TextView) host.view(R.id.activity_welcome_name_input)).setText("Bob");
        host.backReady();
        host.click(R.id.accept_button);
        host.idleUntil(() -> host.window() == null);
        assertEquals(0, player().getCoins());
        assertEquals("0", ((TextView) host.activity.findViewById(R.id.coins_count)).getText().toString());
        // The new name also reaches the game server's sNames map under the player's user id.
        assertEquals("Bob", ((Map<?, ?>) GameHost.field(SharedObjects.getGameServer(), "sNames")).get(player().getUserId()));
    }
}
