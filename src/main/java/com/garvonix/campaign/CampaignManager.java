/*
 * Stores campaign progress: one int state per level, held in arrays per campaign type (box count)
 * and stage. The arrays are cached in mLevelsMap and written to SharedPreferences as ':'-joined
 * strings. The class also keeps a running star total, skip and help counters with rising costs,
 * and the last opened level, which getNextLevel uses to resume play. Reads of level states go
 * through getLevelsForStage, so every caller shares the same cached arrays.
 */
package com.garvonix.campaign;

import android.content.SharedPreferences;

import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.SokobanGameLevel;
import com.garvonix.ui.utils.ListUtils;

import java.util.HashMap;
import java.util.Map;

public class CampaignManager {
	
	/**
	 * Level state codes. Help counts as 2 stars. Skip counts as 0 stars, but it still differs from
	 * LEVEL_NOT_COMPLETED, so it opens the next level.
	 */
	public static final int LEVEL_NOT_COMPLETED = 0;
	public static final int LEVEL_COMPLETED_1_STAR = 1;
	public static final int LEVEL_COMPLETED_2_STAR = 2;
	public static final int LEVEL_HELP = -2;
	public static final int LEVEL_SKIP = -1;
	
	/**
	 * Costs rise linearly. After three skips the skip cost is 100 + 3*20 = 160, and after two
	 * helps the help cost is 200 + 2*40 = 280.
	 */
	public static final int SKIP_FIRST_COST = 100;
	public static final int SKIP_INC_COST = 20;
	public static final int HELP_FIRST_COST = 200;
	public static final int HELP_INC_COST = 40;
	
	/**
	 * This is the length of a new stage array, and also the star count isStageCompleted requires,
	 * which is half of a stage's 200-star maximum.
	 */
	public static final int LEVELS_PER_STAGE = 100;

	private static final String CAMPAIGN_SKIP_COST = "CAMPAIGN_SKIP_COST";
	private static final String CAMPAIGN_HELP_COST = "CAMPAIGN_HELP_COST";
	
	/**
	 * Prefix for per-stage keys, for example "CAMPAIGN_LEVELS_3_2" for type 3, stage 2.
	 */
	private static final String CAMPAIGN_LEVELS = "CAMPAIGN_LEVELS_";
	public static final String CAMPAIGN_TOTAL_STAR = "CAMPAIGN_TOTAL_STAR";	
	private static final String CAMPAIGN_TOTAL_SKIPPED = "CAMPAIGN_TOTAL_SKIPPED";
	private static final String CAMPAIGN_TOTAL_HELPED = "CAMPAIGN_TOTAL_HELPED";

	/**
	 * Written by getLevel and read by getNextLevel.
	 */
	private static final String CAMPAIGN_LAST_BOX_COUNT = "CAMPAIGN_LAST_BOX_COUNT";
	private static final String CAMPAIGN_LAST_STAGE = "CAMPAIGN_LAST_STAGE";
	private static final String CAMPAIGN_LAST_LEVEL = "CAMPAIGN_LAST_LEVEL";
	
	/**
	 * Arrays stay cached for the manager's lifetime, and setLevelState changes them in place
	 * before saving.
	 */
	private Map<String, int[]> mLevelsMap = new HashMap<String, int[]>();
	
	/**
	 * Campaign types start at 2 in the loops below, so six campaigns means types 2 through 7.
	 */
	public int getCampaignCount() {
		return 6;
	}

	/**
	 * Type 7 has a single stage, and unknown types have 0 stages.
	 */
	public int getStagesCount(int campaignType) {
		switch (campaignType) {
		case 6: return 3;
		case 5: return 3;
		case 4: return 3;
		case 3: return 3;
		case 2: return 3;
		case 7: return 1;
		}
		return 0;
	}
	
	/**
	 * Types 2 and unknown types need no stars to unlock.
	 */
	public int getCampaignUnlcokStars(int campaignType) {
		switch (campaignType) {
		case 3: return 250;
		case 4: return 500;
		case 5: return 800;
		case 6: return 1200;
		case 7: return 1800;
		default: return 0;
		}
	}
	
	/**
	 * Example: type 4, stage 3 gives (4-2)+(3-1) = 4.
	 */
	public int getTrophiesForStage(int campaignType, int stage) {
		return (campaignType - 2) + (stage - 1);
	}
	
	/**
	 * Recounts the stars from level states with the same weights as getStarCount.
	 */
	public int getCollectedStarsForStage(int campaignType, int stage) {
		int stars = 0;
		int[] levels = getLevelsForStage(campaignType, stage);
		for (int levelState : levels) {
			switch (levelState) {
			case LEVEL_HELP: 
			case LEVEL_COMPLETED_2_STAR: 
				stars += 2;
				break;
			case LEVEL_COMPLETED_1_STAR: stars += 1;
			}
		}
		return stars;
	}

	/**
	 * Expects level to be a valid index into the stage array, or the array access throws. The
	 * whole array is saved again on every call.
	 */
	public void setLevelState(int campaignType, int stage, int level, int newState) {
		int[] levels = getLevelsForStage(campaignType, stage);
		int oldState = levels[level];
		levels[level] = newState;
		String stringKey = getLevelsKey(campaignType, stage);
		
		SharedPreferences.Editor editor = SharedObjects.getSharedPreference().edit();
		editor.putString(stringKey, ListUtils.toString(levels, ":"));

		int oldStarCount = getStarCount(oldState);
		int newStarCount = getStarCount(newState);
		// The running total only goes up. A downgrade, such as 2 stars to skip, leaves it
		// unchanged. Example: 1 star to help adds 1.
		if (newStarCount > oldStarCount) {
			// The new total builds on the stored running total rather than a recount from the
			// level arrays.
			int starCount = getCollectedStars();
			editor.putInt(CAMPAIGN_TOTAL_STAR, starCount + (newStarCount - oldStarCount));
		}
		editor.apply();
	}
	
	/**
	 * Running total kept by setLevelState. It can differ from getTotalCurrentStars, which recounts
	 * from the level arrays.
	 */
	public int getCollectedStars() {
		return SharedObjects.getSharedPreference().getInt(CAMPAIGN_TOTAL_STAR, 0);
	}
	
	public static int getStarCount(int state) {
		switch (state) {
		case LEVEL_HELP: return 2;
		case LEVEL_COMPLETED_2_STAR: return 2;
		case LEVEL_COMPLETED_1_STAR: return 1;
		}
		return 0;
	}
	

	public int getLevelState(int campaignType, int stage, int level) {
		int[] levels = getLevelsForStage(campaignType, stage);
		return levels[level];
	}

	/**
	 * Loads a stage lazily. A cached array comes first, then the stored string, then a new
	 * all-not-completed array. Whatever is found is cached, so later reads skip SharedPreferences.
	 */
	private int[] getLevelsForStage(int campaignType, int stage) {
		String key = getLevelsKey(campaignType, stage);
		int[] levels = mLevelsMap.get(key);
		if (levels == null) {
			String storedLevels = SharedObjects.getSharedPreference().getString(key, null);
			if (storedLevels != null) {
				levels = ListUtils.toIntArray(storedLevels, ":");
			} else {
				levels = newLevels();
			}
			mLevelsMap.put(key, levels);
		}
		return levels;
	}

	private int[] newLevels() {
		int[] levels = new int[LEVELS_PER_STAGE];
		for (int i = 0; i < LEVELS_PER_STAGE; i++) {
			levels[i] = LEVEL_NOT_COMPLETED;
		}
		return levels;
	}

	/**
	 * Shared by load and save, so the two must build keys the same way.
	 */
	private String getLevelsKey(int campaignType, int stage) {
		return CAMPAIGN_LEVELS + campaignType + "_" + String.valueOf(stage);
	}
	
	/**
	 * Stage 1 is always open. A later stage opens once the previous stage is completed.
	 */
	public boolean isStageLocked(int campaignType, int stage) {
		if (stage == 1) return false;
		boolean isPreviousCompleted = isStageCompleted(campaignType, stage - 1);
		return !isPreviousCompleted;
	}

	/**
	 * Each level subtracts its star value, and skip subtracts nothing because no case matches -1.
	 * Example: 50 levels at 2 stars reach 100 and the stage counts as completed. The loop exits as
	 * soon as the target is reached.
	 */
	private boolean isStageCompleted(int campaignType, int stage) {
		int neededStars = LEVELS_PER_STAGE;

		int[] levels = getLevelsForStage(campaignType, stage);
		for (int levelState : levels) {
			switch (levelState) {
			case LEVEL_NOT_COMPLETED: 
			case LEVEL_COMPLETED_1_STAR: 
			case LEVEL_COMPLETED_2_STAR: 
				// For these three cases the state code equals the star count.
				neededStars -= levelState; 
				break;
			case LEVEL_HELP: neededStars -= 2; break;
			}
			
			if (neededStars <= 0) {
				break;
			}
		}
		return neededStars <= 0;
	}

	/**
	 * Level 0 is never locked. Any other level is locked only while the one before it is
	 * LEVEL_NOT_COMPLETED.
	 */
	public boolean isLevelLocked(int campaignType, int stage, int level) {
		 if (level > 0) {
			 int state = getLevelState(campaignType, stage, level - 1);
			 if (state != LEVEL_NOT_COMPLETED)
				 return false;
			 return true;
		 }
		 return false;
	}

	/**
	 * Finds the first level after currentLevel that can still earn stars: not completed, skipped
	 * or 1 star. Passing -1 starts at index 0. Returns -1 when none is left.
	 */
	public int getNextLevel(int campaignType, int stage, int currentLevel) {
		int nextLevel = currentLevel + 1;
		int[] levels = getLevelsForStage(campaignType, stage);
		for (int i = nextLevel, c = levels.length; i < c; i++) {
			if (levels[i] == LEVEL_NOT_COMPLETED || levels[i] == LEVEL_SKIP || levels[i] == LEVEL_COMPLETED_1_STAR) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Resumes from the last opened position, by default 2 boxes, stage 1, level 0. It moves
	 * forward through stages, then box counts, until a playable level turns up.
	 */
	public SokobanGameLevel getNextLevel() {
		SokobanGameLevel game = new SokobanGameLevel();
		// With campaign types starting at 2, this is the highest type, 7.
		int lastBoxCount = getCampaignCount() + 1;
		
		SharedPreferences sp = SharedObjects.getSharedPreference();
		int boxCount = sp.getInt(CAMPAIGN_LAST_BOX_COUNT, 2);
		int stage = sp.getInt(CAMPAIGN_LAST_STAGE, 1);
		int level = sp.getInt(CAMPAIGN_LAST_LEVEL, 0);

		// Decrementing makes the search start at the saved level itself.
		level--;
		level = getNextLevel(boxCount, stage, level);
		while (level == -1) {
			int stageCount = getStagesCount(boxCount);
			if (stage < stageCount) {
				stage++;
				level = -1;
			} else if (boxCount < lastBoxCount) {
				boxCount++;
				stage = 1;
				level = -1;
			} else {
				break;
			}
		
			level = getNextLevel(boxCount, stage, -1);
		}
		
		// When nothing is left, it returns the final level: type 7, its only stage, index 99.
		if (level == -1) { // we are done! return last level!
			boxCount = lastBoxCount;
			stage = getStagesCount(lastBoxCount);
			level = LEVELS_PER_STAGE - 1;
		}

		game.setBoxCount(boxCount);
		game.setStage(stage);
		game.setLevel(level);
		return game;
	}
	
	/**
	 * Maximum stars over types 2 to 7: five types at 3*100*2 = 600, plus type 7 at 200, for 3200
	 * in total.
	 */
	public int getTotalStars() {
		int c = 0;
		for (int campaignTypeIndex = 0, typeCount = getCampaignCount(); campaignTypeIndex < typeCount; campaignTypeIndex++) {
			int campaignType = campaignTypeIndex + 2;
			c += getTotalStars(campaignType);
		}
		return c;
	}
	
	public int getTotalStars(int campaignType) {
		return getStagesCount(campaignType) * LEVELS_PER_STAGE * 2;
	}
	
	
	/**
	 * Recounts from the level arrays, unlike the stored running total.
	 */
	public int getTotalCurrentStars() {
		int c = 0;
		for (int campaignTypeIndex = 0, typeCount = getCampaignCount(); campaignTypeIndex < typeCount; campaignTypeIndex++) {
			int campaignType = campaignTypeIndex + 2;
			c += getCurrentStars(campaignType);
		}
		return c;
	}
	
	public int getCurrentStars(int campaignType) {
		int stars = 0;
		for (int stage = 1, c = getStagesCount(campaignType); stage <= c; stage++) {
			stars += getCollectedStarsForStage(campaignType, stage);
		}
		return stars;
	}
	
	public int getSkipCost() {
		return SharedObjects.getSharedPreference().getInt(CAMPAIGN_SKIP_COST, SKIP_FIRST_COST);
	}

	/**
	 * Only raises the stored cost and counter. It does not change any level state.
	 */
	public void onLevelSkip() {
		int currentCost = getSkipCost();
		int totalSkip = getTotalSkipped();
		
		SharedPreferences.Editor editor = SharedObjects.getSharedPreference().edit();
		editor.putInt(CAMPAIGN_SKIP_COST, currentCost + SKIP_INC_COST);
		editor.putInt(CAMPAIGN_TOTAL_SKIPPED, totalSkip + 1);
		editor.apply();
	}

	public int getHelpCost() {
		return SharedObjects.getSharedPreference().getInt(CAMPAIGN_HELP_COST, HELP_FIRST_COST);
	}

	/**
	 * Same pattern as onLevelSkip with the help constants, so the cost starts at 200 and rises by
	 * 40.
	 */
	public void onLevelHelp() {
		int currentCost = getHelpCost();
		int totalHelp = getTotalHelped();

		SharedPreferences.Editor editor = SharedObjects.getSharedPreference().edit();
		editor.putInt(CAMPAIGN_HELP_COST, currentCost + HELP_INC_COST);
		editor.putInt(CAMPAIGN_TOTAL_HELPED, totalHelp + 1);
		editor.apply();
	}

	public int getTotalSkipped() {
		return SharedObjects.getSharedPreference().getInt(CAMPAIGN_TOTAL_SKIPPED, 0);
	}
	
	public int getTotalHelped() {
		return SharedObjects.getSharedPreference().getInt(CAMPAIGN_TOTAL_HELPED, 0);
	}

	/**
	 * Names come from Android string resources. Stages other than 1 to 3 return null.
	 */
	public static String getStageName(int campaignStage) {
		String stageName = null;
		switch (campaignStage) {
		case 1: stageName = SharedObjects.getContext().getResources().getString(R.string.campaign_easy); break;
		case 2: stageName = SharedObjects.getContext().getResources().getString(R.string.campaign_medium); break;
		case 3: stageName = SharedObjects.getContext().getResources().getString(R.string.campaign_hard); break;
		}
		return stageName;
	}

	/**
	 * Besides building the game, it records the position, so a later getNextLevel resumes from
	 * this level.
	 */
	public SokobanGameLevel getLevel(int campaignType, int stage, int level) {
		SokobanGameLevel game = new SokobanGameLevel();
		game.setBoxCount(campaignType);
		game.setStage(stage);
		game.setLevel(level);
		
		SharedPreferences.Editor editor = SharedObjects.getSharedPreference().edit();
		editor.putInt(CAMPAIGN_LAST_BOX_COUNT, campaignType);
		editor.putInt(CAMPAIGN_LAST_STAGE, stage);
		editor.putInt(CAMPAIGN_LAST_LEVEL, level);
		editor.apply();
		
		return game;
	}
}
