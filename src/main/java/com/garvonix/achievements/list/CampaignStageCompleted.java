/*
 * Achievement for collecting a number of stars in one stage of one campaign, where a campaign is
 * named by its box count. The constructor builds the title from the stage rank and the description
 * from the stage mode. Progress is recounted from the stage's stored level states on every
 * getCurrentValue call. Example: campaignType 3, stage 2, starsCount 150 gives title "Campaign 3
 * boxes: Advanced" and description "Collect 150 stars in Medium mode of the 3 boxes campaign."
 */
package com.garvonix.achievements.list;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.garvonix.SharedObjects;

public class CampaignStageCompleted extends AchievementBase {

	private final int mCampaignType;
	private final int mStage;
	
	public CampaignStageCompleted(int campaignType, int stage, int starsCount, int reward) {
		super("Campaign " + String.valueOf(campaignType) + " boxes: " + getTitle(stage), 
				getDescription(campaignType, stage, starsCount), 
				starsCount, 
				reward,
				CampaignStageCompleted.class.toString() + campaignType + ":" + stage);
		mCampaignType = campaignType;
		mStage = stage;
	}

	private static String getDescription(int campaignType, int stage, int starsCount) {
		return "Collect " + String.valueOf(starsCount) + " stars in " + getStageMode(stage) + " of the " + String.valueOf(campaignType) + " boxes campaign.";
	}
	
	/**
	 * Only stages 1 to 3 have a mode; any other stage yields null, which string concatenation
	 * turns into the text "null".
	 */
	private static String getStageMode(int stage) {
		switch (stage) {
		case 1: return "Easy mode";
		case 2: return "Medium mode";
		case 3: return "Hard mode";
		default: return null;
		}
	}
	
	/**
	 * Ranks run from stage 1 to 7, and any other stage gives an empty title suffix.
	 */
	private static String getTitle(int stage) {
		switch(stage) {
		case 1: return "Beginner";
		case 2: return "Advanced";
		case 3: return "Expert";
		case 4: return "Master";
		case 5: return "Hero";
		case 6: return "Super Hero";
		case 7: return "Supreme Hero";
		default: return "";
		}
	}

	/**
	 * Help levels and 2-star levels each add 2, 1-star levels add 1, and skipped levels add
	 * nothing.
	 */
	@Override
	protected int getCurrentValue() {
		return SharedObjects.getCampaignManager().getCollectedStarsForStage(mCampaignType, mStage);
	}
}
