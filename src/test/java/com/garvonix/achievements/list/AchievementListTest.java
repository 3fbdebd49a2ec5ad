/*
 * Tests of the achievement rules through the shared managers. The first drives campaign stars,
 * skips and help, social logins, a hero's challenges and power upgrades, and published challenges,
 * checking which achievements are completed at which counts. The second checks that only the next
 * completed achievement closes, that its reward is paid once, and that the closed status survives
 * a new controller.
 */
package com.garvonix.achievements.list;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.achievements.AchievementsController;
import com.garvonix.campaign.CampaignManager;
import com.garvonix.garvonix.GameHost;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.StatisticsManager;
import com.garvonix.garvonix.engine.AutoSokobanBoardBuilder;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameSprint;
import com.garvonix.garvonix.engine.SokobanGameTimeRace;
import com.garvonix.garvonix.model.SokobanHero;
import com.garvonix.garvonix.model.SuperPower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules: when each kind of achievement is completed, and what closing one gives. */
@RunWith(RobolectricTestRunner.class)
public class AchievementListTest {

    /**
     * Finds an achievement by name, searching in list order; an unknown name fails the test with
     * that name.
     */
    static AchievementBase achievement(String name) {
        for (AchievementBase a : SharedObjects.getAchievementsController().getAllAchievements()) {
            if (a.getName().equals(name)) return a;
        }
        throw new AssertionError(name);
    }

    /**
     * Each name is also the assertion message, so a failure names the achievement.
     */
    static void done(boolean completed, String... names) {
        for (String name : names) assertEquals(name, completed, achievement(name).isCompleted());
    }

    @Test
    public void eachKindCompletesWhenItsCountReachesItsTarget() {
        CampaignManager campaign = SharedObjects.getCampaignManager();
        StatisticsManager statistics = SharedObjects.getStatisticsManager();
        // 249 levels of two stars and one of one star: 499 stars, the first two stages of 2 boxes full.
        for (int i = 0; i < 250; i++) campaign.setLevelState(2, 1 + i / 100, i % 100, i < 249 ? CampaignManager.LEVEL_COMPLETED_2_STAR : CampaignManager.LEVEL_COMPLETED_1_STAR);
        // i / 100 picks stage 1, 2 or 3 and i % 100 the level, so stages 1 and 2 get levels 0–99
        // and stage 3 gets levels 0–49, the last with one star: 2 × 249 + 1 = 499.
        done(true, "Campaign 2 boxes: Beginner", "Campaign 2 boxes: Advanced");
        done(false, "Watch the stars!", "Campaign 2 boxes: Expert", "Campaign 3 boxes: Beginner");
        // Stage 3's level 49 goes from one star to help, which is worth two, taking the total from
        // 499 to 500 and completing Watch the stars!, so its target is 500.
        campaign.setLevelState(2, 3, 49, CampaignManager.LEVEL_HELP);
        done(true, "Watch the stars!");
        // A level losing a star keeps the total collected but not the stage's stars.
        campaign.setLevelState(2, 1, 0, CampaignManager.LEVEL_COMPLETED_1_STAR);
        done(true, "Watch the stars!");
        // Beginner is no longer completed, so completion follows the stage's current stars.
        done(false, "Campaign 2 boxes: Beginner", "Touch the stars!");

        campaign.onLevelSkip();
        campaign.onLevelHelp();
        // One skip and one help reach the first achievement of each kind; the next ones need more.
        done(true, "Not now!", "Help needed!");
        done(false, "Maybe laterz!", "Calling for reinforcements!");

        statistics.onFacebookLogin();
        done(true, "Herobook");
        done(false, "GarvoNix+");
        statistics.onGoogleConnected();
        done(true, "GarvoNix+");

        SokobanHero ben = SharedObjects.getGarvoNixFactory().getHero(0);
        ben.setChallengesCount(99);
        done(false, "Hero Speciality: SuperBen");
        // 99 challenges fall short and 100 complete it, so the target is 100.
        ben.setChallengesCount(100);
        done(true, "Hero Speciality: SuperBen");
        SuperPower power = ben.getSuperPowers().get(0);
        for (int i = 1; i < power.getMaxLevel(); i++) power.upgrade();
        // maxLevel − 1 upgrades leave it open and one more completes it; its reward equals the
        // power's maximum level.
        done(false, "SuperBen Experienced to the MAX!");
        power.upgrade();
        done(true, "SuperBen Experienced to the MAX!");
        assertEquals(power.getMaxLevel(), achievement("SuperBen Experienced to the MAX!").getReward());

        // Finished challenges count when published, keyed by how the challenges screen makes them.
        SokobanGameChallange race = new SokobanGameTimeRace(null);
        race.setGameProperties(AutoSokobanBoardBuilder.Properties.THREE);
        race.publishGame();
        // Overriding both checks makes this sprint count as over and completed when it is
        // published.
        SokobanGameChallange sprint = new SokobanGameSprint(null) {
            @Override
            public boolean isGameOver() {
                return true;
            }

            @Override
            public boolean isChallengeCompleted() {
                return true;
            }
        };
        sprint.setGameProperties(null);
        // 10 × 60 × 1000 ms is the ten-minute limit that the Sprint 10 minutes achievement
        // matches.
        sprint.setTimeLimit(10 * 60 * 1000);
        sprint.publishGame();
        done(true, "Novice Time Race 3 boxes", "Novice Sprint 10 minutes");
        // Achievements for 2 boxes, the advanced race and 5 minutes stay open.
        done(false, "Novice Time Race 2 boxes", "Advanced Time Race 3 boxes", "Novice Sprint 5 minutes");
    }

    @Test
    public void closingTheNextCompletedOneGivesItsRewardOnce() {
        GameHost host = GameHost.start();
        AchievementsController controller = SharedObjects.getAchievementsController();
        TextView trophies = host.activity.findViewById(R.id.trophies_count);
        AchievementBase herobook = achievement("Herobook"), google = achievement("GarvoNix+");
        assertFalse(controller.checkCompletedAchievement());
        SharedObjects.getStatisticsManager().onGoogleConnected();
        SharedObjects.getStatisticsManager().onFacebookLogin();
        assertTrue(controller.checkCompletedAchievement());
        // Herobook comes first even though GarvoNix+ was completed first: the next one follows
        // list order.
        assertSame(herobook, controller.nextCompletedAchievement());
        // Closing GarvoNix+ while Herobook is next changes nothing.
        controller.closeAchievement(google, host.activity);
        assertFalse(google.isClosed());
        controller.closeAchievement(herobook, host.activity);
        // A second close of Herobook pays nothing more: 2 trophies, not 4.
        controller.closeAchievement(herobook, host.activity);
        assertEquals(2, controller.getTrophies());
        assertEquals("2", trophies.getText().toString());
        assertFalse(controller.getOpenedAchievements().contains(herobook));
        assertSame(google, controller.nextCompletedAchievement());
        controller.closeAchievement(google, host.activity);
        assertEquals(4, controller.getTrophies());
        assertEquals("4", trophies.getText().toString());
        assertNull(controller.nextCompletedAchievement());
        assertFalse(controller.checkCompletedAchievement());
        // Closed achievements are listed in the order they were closed.
        assertEquals(Arrays.asList(herobook, google), controller.getClosedAchievements());
        // The closed status is stored: a new list (next launch) starts with both closed.
        AchievementsController next = new AchievementsController();
        assertEquals(2, next.getClosedAchievements().size());
        assertEquals(controller.getAllAchievements().size() - 2, next.getOpenedAchievements().size());
        assertEquals(4, next.getClosedAchievementsRewardCount());
        host.finish();
    }
}
