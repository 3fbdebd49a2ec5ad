/*
 * Builds the full achievement catalogue once, in a fixed order, from hard-coded entries plus one
 * entry per store item, hero, super power and campaign stage. It then splits the catalogue into
 * open and closed lists using each achievement's stored status. checkCompletedAchievement refills
 * a queue of open achievements whose progress has reached the target. Callers take the head with
 * nextCompletedAchievement and pass it to closeAchievement, which moves it to the closed list,
 * stores it as closed and adds its reward to a trophy total kept in shared preferences. The
 * queue-handling methods are synchronized on the controller.
 */
package com.garvonix.achievements;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordevia.braingames.GameApplication;
import com.garvonix.achievements.list.CampaignLevelHelped;
import com.garvonix.achievements.list.CampaignLevelSkipped;
import com.garvonix.achievements.list.CampaignStageCompleted;
import com.garvonix.achievements.list.CampaignStarsCollected;
import com.garvonix.achievements.list.FacebookConnected;
import com.garvonix.achievements.list.GoogleConnected;
import com.garvonix.achievements.list.HeroSpeciality;
import com.garvonix.achievements.list.SprintDone;
import com.garvonix.achievements.list.StoreItemUnlocked;
import com.garvonix.achievements.list.SuperPowerMaxed;
import com.garvonix.achievements.list.TimeRaceDone;
import com.garvonix.campaign.CampaignManager;
import com.garvonix.server.PublishGameTask;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.garvonix.engine.AutoSokobanBoardBuilder.Properties;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameTrophies;
import com.garvonix.garvonix.model.SokobanHero;
import com.garvonix.garvonix.model.SuperPower;
import com.garvonix.store.StoreItem;
import com.garvonix.store.StoreManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AchievementsController {



    /**
     * Master list in creation order; that order carries into the open list and so into the order
     * in which completed achievements are queued.
     */
    private ArrayList<AchievementBase> mAchievementsAll = new ArrayList<>();
    private final List<AchievementBase> mAchievementsOpened;
    private final List<AchievementBase> mAchievementsClosed;
    /**
     * Queue of open achievements found complete by the last check; only its head can be closed.
     */
    private final List<AchievementBase> mAchievementsCompleted;

    public AchievementsController() {

        mAchievementsAll.addAll(Arrays.asList(
                        new FacebookConnected("Herobook", "Connect with Facebook. Socializing is good for heroes self esteem.",1,2),
                        new GoogleConnected("GarvoNix+", "Connect with Google+. This will enable more advanced features as automatically saving the game progress.",1,2)
        ));


        mAchievementsAll.addAll(Arrays.asList(
                        new CampaignStarsCollected("Watch the stars!",500, 2),
                        new CampaignStarsCollected("Touch the stars!",1000, 4),
                        new CampaignStarsCollected("Reach the stars!",2000, 6),
                        new CampaignLevelSkipped("Not now!", 1,1),
                        new CampaignLevelSkipped("Maybe laterz!", 10,2),
                        new CampaignLevelSkipped("Let me get back to you!", 30,3),
                        new CampaignLevelHelped("Help needed!", 1,1),
                        new CampaignLevelHelped("Calling for reinforcements!", 10,3),
                        new CampaignLevelHelped("SOS", 30,5)
        ));


        // Add all store items
        StoreManager storeManager = SharedObjects.getStoreManager();
        // One unlock achievement per store identifier, so a new StoreId value adds an achievement
        // with no change here.
        for (StoreManager.StoreId storeItemId : StoreManager.StoreId.values()){
            StoreItem item = storeManager.getItem(storeItemId);
            mAchievementsAll.add(new StoreItemUnlocked(item));
        }

        // Add all hero unlock achivemets
        for (int heroId = 0; heroId < SokobanGameSettings.UI.values().length; ++heroId){
            SokobanHero hero = SharedObjects.getGarvoNixFactory().getHero(heroId);
            mAchievementsAll.add(new HeroSpeciality(hero));
            for (SuperPower power : hero.getSuperPowers()){
                mAchievementsAll.add(new SuperPowerMaxed(hero, power));
            }
        }

        // Add all campaign level achievements
        CampaignManager campaignManager = SharedObjects.getCampaignManager();
        int campaignCount = campaignManager.getCampaignCount();
        int stageCount;
        // +2 becouse campaign achievement starts from 2
        for (int campaign = 0; campaign < campaignCount; ++campaign){
            // The loop index is shifted by 2 to get the campaign number the manager expects, and
            // stages are numbered from 1. For example, index 0 with 3 stages adds stages 1, 2 and
            // 3 of campaign 2, each rewarded with the trophies the manager gives for that stage.
            stageCount = campaignManager.getStagesCount(campaign+2);
            for (int stage = 0; stage < stageCount; ++stage){
                mAchievementsAll.add(
                        new CampaignStageCompleted(
                                campaign+2,
                                stage+1,
                                200,
                                campaignManager.getTrophiesForStage(campaign+2,stage+1)));
            }
        }


        mAchievementsAll.addAll(Arrays.asList(
                new TimeRaceDone(Properties.TWO,"Novice Time Race 2 boxes", "Complete the Time Race challenge with 2 boxes.", 1, 1),
                new TimeRaceDone(Properties.TWO,"Advanced Time Race 2 boxes", "Complete the Time Race challenge with 2 boxes 30 times.", 30, 2),
                new TimeRaceDone(Properties.TWO,"Expert Time Race 2 boxes", "Complete Time Race challenge with 2 boxes 100 times.", 100, 3),

                new TimeRaceDone(Properties.THREE,"Novice Time Race 3 boxes", "Complete the Time Race challenge with 3 boxes.", 1, 1),
                new TimeRaceDone(Properties.THREE,"Advanced Time Race 3 boxes", "Complete the Time Race challenge with 3 boxes 30 times.", 30, 2),
                new TimeRaceDone(Properties.THREE,"Expert Time Race 3 boxes", "Complete Time Race challenge with 3 boxes 100 times.", 100, 3),

                new TimeRaceDone(Properties.FOUR,"Novice Time Race 4 boxes", "Complete the Time Race challenge with 4 boxes.", 1, 1),
                new TimeRaceDone(Properties.FOUR,"Advanced Time Race 4 boxes", "Complete the Time Race challenge with 4 boxes 30 times.", 30, 2),
                new TimeRaceDone(Properties.FOUR,"Expert Time Race 4 boxes", "Complete Time Race challenge with 4 boxes 100 times.", 100, 3),

                new TimeRaceDone(Properties.FIVE,"Novice Time Race 5 boxes", "Complete the Time Race challenge with 5 boxes.", 1, 1),
                new TimeRaceDone(Properties.FIVE,"Advanced Time Race 5 boxes", "Complete the Time Race challenge with 5 boxes 30 times.", 30, 2),
                new TimeRaceDone(Properties.FIVE,"Expert Time Race 5 boxes", "Complete Time Race challenge with 5 boxes 100 times.", 100, 3),

                new SprintDone(5,"Novice Sprint 5 minutes", "Complete the Sprint challenge of 5 minutes.", 1, 1),
                new SprintDone(5,"Advanced Sprint 5 minutes", "Complete the Sprint challenge 5 minutes 30 times.", 30, 2),
                new SprintDone(5,"Expert Sprint 5 minutes", "Complete Sprint challenge 5 minutes 100 times.", 100, 3),

                new SprintDone(10,"Novice Sprint 10 minutes", "Complete the Sprint challenge of 10 minutes.", 1, 1),
                new SprintDone(10,"Advanced Sprint 10 minutes", "Complete the Sprint challenge 10 minutes 30 times.", 30, 2),
                new SprintDone(10,"Expert Sprint 10 minutes", "Complete Sprint challenge 10 minutes 100 times.", 100, 3),

                new SprintDone(20,"Novice Sprint 20 minutes", "Complete the Sprint challenge of 20 minutes.", 1, 1),
                new SprintDone(20,"Advanced Sprint 20 minutes", "Complete the Sprint challenge 20 minutes 30 times.", 30, 2),
                new SprintDone(20,"Expert Sprint 20 minutes", "Complete Sprint challenge 20 minutes 100 times.", 100, 3),

                new SprintDone(40,"Novice Sprint 40 minutes", "Complete the Sprint challenge of 40 minutes.", 1, 1),
                new SprintDone(40,"Advanced Sprint 40 minutes", "Complete the Sprint challenge 40 minutes 30 times.", 30, 2),
                new SprintDone(40,"Expert Sprint 40 minutes", "Complete Sprint challenge 40 minutes 100 times.", 100, 3)
        ));



        // Completion is not stored, so achievements fall only into closed or open here, and the
        // completed queue stays empty until the first check.
        mAchievementsOpened = new ArrayList<>();
        mAchievementsClosed = new ArrayList<>();
        mAchievementsCompleted = new ArrayList<>();
        for (AchievementBase achievement : mAchievementsAll){
            if (achievement.isClosed()) {
                mAchievementsClosed.add(achievement);
            } else {
                mAchievementsOpened.add(achievement);
            }
        }
    }





    /**
     * These getters return the live internal lists, so callers see later moves between them, and
     * any change a caller makes alters the controller's own state.
     */
    public List<AchievementBase> getClosedAchievements(){
        return mAchievementsClosed;
    }

    public List<AchievementBase> getOpenedAchievements() {
        return mAchievementsOpened;
    }
    public List<AchievementBase> getAllAchievements() {
        return mAchievementsAll;
    }

    /***
     * Check for new completed achievements.
     * @return Has new completed achievements.
     */
    public synchronized boolean checkCompletedAchievement(){
        boolean hasCompletedAchievement = false;
        // Rebuilt from scratch on each call, so a completed open achievement is queued again on
        // every check until it is closed, and a check that finds nothing empties the queue.
        mAchievementsCompleted.clear();
        for (AchievementBase achievement : mAchievementsOpened){
            if (achievement.isCompleted()) {
                mAchievementsCompleted.add(achievement);
                hasCompletedAchievement = true;
            }
        }
        
        // refresh server trophies
        PublishGameTask task = new PublishGameTask();
        // The trophy publish task is started on every check, whether or not anything new was
        // found.
        task.execute(new SokobanGameChallange[]{new SokobanGameTrophies()});
        return hasCompletedAchievement;
    }

    public synchronized AchievementBase nextCompletedAchievement(){
        // Returns null when the queue is empty and otherwise leaves the head in place;
        // closeAchievement is what removes it.
        return !mAchievementsCompleted.isEmpty() ? mAchievementsCompleted.get(0) : null;
    }


    public synchronized void closeAchievement(AchievementBase achievement, Context context) {
        // Ignores achievements whose progress is below target or that are already closed, so
        // repeated calls cannot pay the reward twice.
        if (!achievement.isCompleted() || achievement.isClosed()) return;
        // The && chain short-circuits: an achievement that is not the queue head stays untouched
        // in both lists, and it is removed from the open list only after it has left the queue.
        boolean removeSuccessful = nextCompletedAchievement() == achievement
                && mAchievementsCompleted.remove(achievement)
                && mAchievementsOpened.remove(achievement);
        if (removeSuccessful){
            achievement.close();
            addTrophies(achievement.getReward());
            mAchievementsClosed.add(achievement);
            SharedObjects.getLayoutController().getTopBar().refreshScreen();
            GameApplication.GameAnalytics.sendEvent(
                    "Achievements",
                    "closeAchievement",
                    achievement.getName());
        }
    }
    
    private static final String TROPHIES = "TROPHIES";
    /**
     * Read-modify-write of the stored total, defaulting to 0; for example, 12 stored plus a reward
     * of 3 writes 15. Its only caller here is the synchronized closeAchievement.
     */
    private void addTrophies(int reward) {
        SharedPreferences sp = SharedObjects.getSharedPreference();
        int currentTrophies = sp.getInt(TROPHIES, 0);
        int newTrophies = currentTrophies + reward;
        sp.edit().putInt(TROPHIES,newTrophies).apply();
    }

    public int getTrophies() {
        // Reads the same TROPHIES key that addTrophies writes, giving 0 when the key has never
        // been written.
        return SharedObjects.getSharedPreference().getInt(AchievementsController.TROPHIES, 0);
    }

    /**
     * Sums the rewards still available from open achievements; for example, three open ones worth
     * 1, 2 and 3 give 6.
     */
    public int getOpenedAchievementsRewardCount(){
        int count = 0;
        for (AchievementBase achievement : mAchievementsOpened){
            count += achievement.getReward();
        }
        return count;
    }

    /**
     * Same sum over the closed list, which includes achievements loaded as closed from earlier
     * stored status.
     */
    public int getClosedAchievementsRewardCount(){
        int count = 0;
        for (AchievementBase achievement : mAchievementsClosed){
            count += achievement.getReward();
        }
        return count;
    }


}
