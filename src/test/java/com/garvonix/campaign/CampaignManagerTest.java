/*
 * Tests of CampaignManager on two-box stage 1. The first replays level 0 on a fixed board with
 * pushes, skips and help, and checks the stored state, the stars and the unlocking. The second
 * sets states directly to check stage locks, next-level lookup, skip and help costs, and stage
 * trophies.
 */
package com.garvonix.campaign;

import static org.junit.Assert.*;

import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.BoardData;
import com.garvonix.garvonix.engine.SokobanBoard;
import com.garvonix.garvonix.engine.SokobanGameLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Level states from passing (stars from pushes against the best), skipping and help, and what they open. */
@RunWith(RobolectricTestRunner.class)
public class CampaignManagerTest {
    private final CampaignManager campaign = SharedObjects.getCampaignManager();

    /**
     * Puts a fixed board into level 0, moves right the given number of times, optionally skips or
     * asks for help, and returns the stars read before finalizeLevel records the result.
     */
    private int finish(int pushes, boolean skip, boolean help) {
        BoardData data = new BoardData();
        data.parse("::\nr=3&c=7&b=1&t=0&s=0&m=2&d=RIGHT&l=8\n#######\n#|X  O#\n#######\n::\n");
        SokobanGameLevel game = campaign.getLevel(2, 1, 0);
        game.setBoard(new SokobanBoard(data));
        for (int push = 0; push < pushes; push++) {
            game.getBoard().moveRight();
        }
        if (skip) game.skip();
        if (help) game.help();
        int stars = game.getStarCount();
        game.finalizeLevel();
        return stars;
    }

    @Test
    public void passSkipAndHelpStates() {
        assertTrue(campaign.isLevelLocked(2, 1, 1));
        assertEquals(0, finish(0, true, false));
        assertEquals(CampaignManager.LEVEL_SKIP, campaign.getLevelState(2, 1, 0));
        assertFalse(campaign.isLevelLocked(2, 1, 1));
        // On this board 3 pushes earn 1 star and 2 pushes earn 2.
        assertEquals(1, finish(3, false, false));
        assertEquals(1, campaign.getCollectedStars());
        finish(0, true, false);
        // A later skip does not lower a completed level.
        assertEquals(CampaignManager.LEVEL_COMPLETED_1_STAR, campaign.getLevelState(2, 1, 0));
        assertEquals(2, finish(0, false, true));
        assertEquals(CampaignManager.LEVEL_HELP, campaign.getLevelState(2, 1, 0));
        assertEquals(2, campaign.getCollectedStars());
        assertEquals(2, finish(2, false, false));
        finish(3, false, false);
        finish(0, false, true);
        // Once the level has 2 stars, a 1-star pass or a help leaves both the state and the
        // collected count unchanged.
        assertEquals(CampaignManager.LEVEL_COMPLETED_2_STAR, campaign.getLevelState(2, 1, 0));
        assertEquals(2, campaign.getCollectedStars());
        assertEquals(2, campaign.getCollectedStarsForStage(2, 1));
    }

    @Test
    public void stagesNextLevelsAndCosts() {
        for (int level = 0; level < 50; level++) {
            campaign.setLevelState(2, 1, level, level == 49 ? CampaignManager.LEVEL_COMPLETED_1_STAR : CampaignManager.LEVEL_HELP);
        }
        campaign.setLevelState(2, 1, 50, CampaignManager.LEVEL_SKIP);
        assertTrue(campaign.isStageLocked(2, 2));
        // The lookup returns the first level after the given index that is below two stars, with
        // help counting as done: from -1 that is 49, from 0 the skipped 50, and from 50 the
        // untouched 51.
        assertEquals(49, campaign.getNextLevel(2, 1, -1));
        campaign.setLevelState(2, 1, 49, CampaignManager.LEVEL_COMPLETED_2_STAR);
        // Upgrading level 49 takes stage 1 from 99 to 100 stars, and stage 2 unlocks.
        assertFalse(campaign.isStageLocked(2, 2));
        assertEquals(50, campaign.getNextLevel(2, 1, 0));
        assertEquals(51, campaign.getNextLevel(2, 1, 50));
        campaign.getLevel(2, 1, 3);
        assertEquals(50, campaign.getNextLevel().getLevel());
        for (int level = 50; level < 100; level++) {
            campaign.setLevelState(2, 1, level, CampaignManager.LEVEL_COMPLETED_2_STAR);
        }
        // With stage 1 full, the next level is stage 2, level 0.
        assertEquals("campaign-2-2-0", campaign.getNextLevel().getGameTypeForPublish());

        assertEquals(100, campaign.getSkipCost());
        campaign.onLevelSkip();
        // Each cost rises by a fifth after its own action: 100 → 120 and 200 → 240; the skip left
        // the help cost unchanged.
        assertEquals(120, campaign.getSkipCost());
        assertEquals(200, campaign.getHelpCost());
        campaign.onLevelHelp();
        assertEquals(240, campaign.getHelpCost());
        assertEquals(1, campaign.getTotalSkipped());
        assertEquals(1, campaign.getTotalHelped());
        // a stage's trophies: one for each campaign past the first and each stage past the first
        assertEquals(0, campaign.getTrophiesForStage(2, 1));
        assertEquals(2, campaign.getTrophiesForStage(3, 2));
    }
}
