/*
 * Robolectric tests of achievements on screen. The first connects Google, reloads the app, and
 * checks the trophy count and the trophies list's order and icons. The second buys swipe controls
 * and steps the main looper frame by frame to watch the achievement cling slide in, add its trophy
 * and leave. It then takes a player name and waits for the trophy total to reach the server's
 * Trophies scores.
 */
package com.garvonix.achievements;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonix.garvonix.GameHost;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.server.OrderBy;
import com.garvonix.server.Score;
import com.garvonix.server.ScoreOrderBy;
import com.garvonix.ui.controllers.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Achievements as the player meets them: the trophies list, and the cling that closes a completed one. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    /**
     * Depth-first search returning the first TextView, starting with the root itself, whose text
     * equals the given string, or null if there is none; contentEquals compares any CharSequence.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Runs the main looper one task (one animation frame) at a time, so a cling's life can be watched. */
    static void step(BooleanSupplier until) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 60-second wall-clock limit fails the test instead of letting it loop forever.
        long end = System.currentTimeMillis() + 60000;
        while (!until.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // With nothing due, a short real sleep gives other threads time to post before the
            // next task runs.
            if (looper.isIdle()) Thread.sleep(5);
            looper.runOneTask();
        }
    }

    /**
     * Native graphics make the views really draw, so drawnPixels has real pixels to count.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void googleConnectedClosesItsAchievementAndTrophiesListShowsOpenedThenClosed() throws Exception {
        GameHost start = GameHost.start();
        AchievementsController controller = SharedObjects.getAchievementsController();
        AchievementBase herobook = controller.getAllAchievements().get(0), google = controller.getAllAchievements().get(1);
        assertEquals("GarvoNix+", google.getName());

        start.click(start.activity.findViewById(R.id.btn_google));
        // The test goes on with the reloaded host; closing GarvoNix+ alone brings the trophy count
        // to 2.
        GameHost host = start.reloaded();
        host.idleUntil(google::isClosed);
        assertEquals("2", ((TextView) host.activity.findViewById(R.id.trophies_count)).getText().toString());

        host.click(host.activity.findViewById(R.id.trophies_container));
        assertTrue(host.window() instanceof AchievementsScreen);
        ListView list = (ListView) ((ViewGroup) host.activity.findViewById(R.id.box)).getChildAt(0);
        assertEquals(controller.getAllAchievements().size(), list.getCount());
        // GarvoNix+, now closed, has moved to the end, while Herobook, still open, stays first.
        assertSame(herobook, list.getItemAtPosition(0));
        assertSame(google, list.getItemAtPosition(list.getCount() - 1));
        View first = list.getChildAt(0);
        assertNotNull(find(first, "Herobook"));
        // The open achievement's icon draws nothing; the closed one's icon draws.
        assertEquals(0, GameHost.drawnPixels(first.findViewById(R.id.trophy_icon)));
        // Selecting the last row and idling lays it out, so the last visible child is the final
        // item.
        list.setSelection(list.getCount() - 1);
        host.idle();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertNotNull(find(last, "GarvoNix+"));
        assertTrue(GameHost.drawnPixels(last.findViewById(R.id.trophy_icon)) > 0);
        host.finish();
    }

    /**
     * Walks from the main screen to the first level of the two-box easy stage, opens the controls
     * window and buys swipe controls.
     */
    @Test
    public void buyingSwipeControlsShowsClingThatAddsTrophiesAndIsRemoved() throws Exception {
        GameHost host = GameHost.start();
        host.click(host.activity.findViewById(R.id.campaign_btn));
        host.idleUntil(() -> host.screen() instanceof CampaignSelectMode);
        // The mode list is the screen's own container, read by reflection; its second row must
        // exist before its button is clicked.
        ListView modes = (ListView) GameHost.field(host.screen(), "mViewContainer");
        host.idleUntil(() -> modes.getChildCount() > 1);
        host.click(modes.getChildAt(1).findViewById(R.id.btn_easy));
        host.idleUntil(() -> host.screen() instanceof CamapignSelectLevel);
        GridView levels = host.activity.findViewById(R.id.levels_box);
        host.idleUntil(() -> levels.getChildCount() > 0);
        host.click(levels.getChildAt(0));
        host.idleUntil(() -> host.screen() instanceof LoadScreen);
        host.click(host.activity.findViewById(R.id.controls_selections_image));
        host.idleUntil(() -> host.window() instanceof GameOptionControlsWindow);
        host.click(host.activity.findViewById(R.id.activity_select_control_swipe_button));
        // performClick runs only the purchase, leaving the main looper for step to run from the
        // cling's first frame.
        host.activity.findViewById(R.id.control_swipe_unlock_option_buy).performClick();

        ViewGroup root = (ViewGroup) GameHost.field(host.director(), "rootView");
        TextView trophies = host.activity.findViewById(R.id.trophies_count);
        step(() -> find(root.getChildAt(root.getChildCount() - 1), "Swipe Controls") != null);
        ViewGroup cling = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        View item = cling.getChildAt(0);
        // While the cling's item is still sliding in from the left, the trophy is not yet counted.
        assertTrue(item.getTranslationX() < 0);
        assertEquals("0", trophies.getText().toString());
        step(() -> "1".contentEquals(trophies.getText()));
        // When the count reaches 1, the cling is still attached and its item has come to rest at
        // zero translation.
        assertSame(root, cling.getParent());
        assertEquals(0f, item.getTranslationX(), 0f);
        step(() -> cling.getParent() == null);
        AchievementsController controller = SharedObjects.getAchievementsController();
        assertEquals(1, controller.getTrophies());
        assertEquals("Swipe Controls", controller.getClosedAchievements().get(0).getName());

        // Once the player takes a name on the server, the achievement check that follows publishes the total.
        host.click(host.activity.findViewById(R.id.btn_options));
        host.click(host.activity.findViewById(R.id.activity_game_menu_change_name));
        ((EditText) host.activity.findViewById(R.id.activity_welcome_name_input)).setText("Ann");
        host.click((View) GameHost.field(host.window(), "mAcceptButton"));
        host.idleUntil(() -> {
            // Polls the server's Trophies scores for day 1 until a single row shows Ann with a
            // score of 1.
            List<Score> scores = SharedObjects.getGameServer().getScores("Trophies", 1, ScoreOrderBy.SCORE, OrderBy.DESC, 1, 10);
            return scores.size() == 1 && scores.get(0).score == 1 && "Ann".equals(scores.get(0).playerName);
        });
        host.finish();
    }
}
