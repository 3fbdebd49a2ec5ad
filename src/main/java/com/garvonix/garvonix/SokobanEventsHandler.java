/*
 * Decides what to show after certain screens resume, doing the checks on a background thread and
 * the UI work on the main thread. Each entry point starts an AsyncTask whose doInBackground
 * returns a ResumeAction and whose onPostExecute acts on it. A newly completed achievement always
 * wins and opens the achievement cling. Only the main-menu path can also choose the rate-us
 * prompt, which it gates on progress and opens after a delay.
 */
package com.garvonix.garvonix;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.garvonix.achievements.AchievementsController;
import com.garvonix.garvonix.model.SokobanSettings;
import com.garvonix.ui.controllers.LayoutController;
import com.garvonix.ui.controllers.LoadScreen;
import com.garvonix.ui.controllers.NewAchievementsCling;
import com.garvonix.ui.controllers.RateUsWindow;

public class SokobanEventsHandler {

    /**
     * DO_NOTHING falls through every switch below without a matching case, so nothing is shown.
     */
    private static enum ResumeAction {
        DO_NOTHING,
        SHOW_NEW_ACHIEVEMENT,
        SHOW_RATE_US_PROMPT
    }

    /**
     * This is the number of progress points, counted as completed challenges plus half the stars,
     * required between two rate-us prompts.
     */
    private static final int SHOW_RATE_US_EVERY = 12;

    public static void onLoadLevelResume(LoadScreen loadScreen) {
        new AsyncTask<Void, Void, ResumeAction>(){

            @Override
            protected ResumeAction doInBackground(Void... params) {
                AchievementsController achievementsController = SharedObjects.getAchievementsController();
                // Only the achievement check runs in the background, and the UI is touched only in
                // onPostExecute.
                if (achievementsController.checkCompletedAchievement()) {
                    return ResumeAction.SHOW_NEW_ACHIEVEMENT;
                } else {
                    return ResumeAction.DO_NOTHING;
                }
            }

            @Override
            protected void onPostExecute(ResumeAction action) {
                switch (action) {
                    case SHOW_NEW_ACHIEVEMENT:
                        // This path calls showCling on the controller directly, so it relies on a
                        // game activity being current when the task finishes.
                        LayoutController layoutController = SharedObjects.getLayoutController();
                        layoutController.showCling(new NewAchievementsCling());
                        break;
                }
            }
        }.execute();


    }

    public static void checkCompletedAchievement() {
        new AsyncTask<Void, Void, ResumeAction>(){

            @Override
            protected ResumeAction doInBackground(Void... params) {
                AchievementsController achievementsController = SharedObjects.getAchievementsController();
                if (achievementsController.checkCompletedAchievement()) {
                    return ResumeAction.SHOW_NEW_ACHIEVEMENT;
                } else {
                    return ResumeAction.DO_NOTHING;
                }
            }

            @Override
            protected void onPostExecute(ResumeAction action) {
                switch (action) {
                    case SHOW_NEW_ACHIEVEMENT:
                        LayoutController layoutController = SharedObjects.getLayoutController();
                        layoutController.showCling(new NewAchievementsCling());
                        break;
                }
            }
        }.execute();
    }

    public static void onMainMenuResume(final Activity mainMenuActivity) {
        new AsyncTask<Void, Void, ResumeAction>(){

            @Override
            protected ResumeAction doInBackground(Void... params) {
                AchievementsController achievementsController = SharedObjects.getAchievementsController();
                // The achievement check comes first, so on a resume that finds a new achievement
                // the rate-us logic is not evaluated at all.
                if (achievementsController.checkCompletedAchievement()) {
                    return ResumeAction.SHOW_NEW_ACHIEVEMENT;
                } else if (!SokobanSettings.getShowRateUsNever()) {
                    int showedRateUsFor = SokobanSettings.getShowedRateUsFor();
                    StatisticsManager statisticsManager = SharedObjects.getStatisticsManager();
                    // Stars are halved with integer division: 10 challenges and 5 stars give 10 +
                    // 2 = 12.
                    int totalIndicator = statisticsManager.getInt(StatisticsManager.TOTAL_CHALLANGES_DONE_COUNT)
                            + SharedObjects.getCampaignManager().getTotalCurrentStars() / 2;
                    // With a last shown value of 0 and an indicator of 12, 0 + 12 <= 12 shows the
                    // prompt and stores 12, so the next prompt needs an indicator of 24.
                    if (showedRateUsFor + SHOW_RATE_US_EVERY  <= totalIndicator) {
                        // Only show once every SHOW_RATE_US_EVERY progress points
                        SokobanSettings.setShowedRateUsFor(totalIndicator);
                        return ResumeAction.SHOW_RATE_US_PROMPT;
                    }
                }
                return ResumeAction.DO_NOTHING;
            }

            @Override
            protected void onPostExecute(ResumeAction action) {
                switch (action) {
                    case SHOW_NEW_ACHIEVEMENT:
                        LayoutController layoutController = SharedObjects.getLayoutController();
                        layoutController.showCling(new NewAchievementsCling());
                        break;
                    case SHOW_RATE_US_PROMPT:
                        // The Handler is created in onPostExecute, which runs on the main thread,
                        // so the delayed runnable also runs there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Show after a short time
                                LayoutController layoutController = SharedObjects.getLayoutController();
                                // The controller is looked up again when the delay expires,
                                // because the game activity may have gone in the meantime.
                                if (layoutController != null) {
                                    layoutController.openWindow(new RateUsWindow());
                                }
                            }
                        }, /*DELAY*/ 1000);
                        break;
                }
            }
        }.execute();
    }
}
