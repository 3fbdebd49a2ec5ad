/*
 * Launches the app through GameHost and checks the state a fresh start reaches. The layout
 * controller's main menu must be the screen shown and the game server's clock must be initialized.
 * The campaign button and hero image must be visible, and the board view behind them must be
 * blurred and hold level 0. A non-empty screenshot must be produced.
 */
package com.garvonix.garvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garvonix.ui.controllers.LayoutController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: launcher intent to the main menu over the blurred first level, with a screenshot in target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsMainMenuOverBlurredFirstLevel() throws Exception {
        GameHost host = GameHost.start();
        LayoutController director = host.director();

        assertEquals(director.getMainMenuScreen(), host.screen());
        assertTrue(SharedObjects.getGameServer().isGameTimeInitialized());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.campaign_btn).getVisibility());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.hero_image).getVisibility());
        // The blur flag is read through GameHost.field by its name string, so that string must
        // match the field's name in the board view.
        assertTrue((Boolean) GameHost.field(host.boardView(), "mIsBlurred"));
        // The current game must be a SokobanGameLevel for this cast to hold, and the first level
        // behind the menu is numbered 0.
        assertEquals(0, ((com.garvonix.garvonix.engine.SokobanGameLevel) director.getBoardController().getCurrentGame()).getLevel());
        // NATIVE graphics mode lets Robolectric actually draw the views, so the screenshot has
        // content to check.
        assertTrue(host.screenshot("start").length() > 0);
        host.finish();
    }
}
