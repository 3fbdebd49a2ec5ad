/*
 * Achievement whose progress is the number of campaign levels the player has asked help for, read
 * live from CampaignManager's stored help counter, which onLevelHelp raises by one each call.
 */
package com.garvonix.achievements.list;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.campaign.CampaignManager;
import com.garvonix.garvonix.SharedObjects;

public class CampaignLevelHelped extends AchievementBase {

	public CampaignLevelHelped(String title, int value, int reward) {
		// The last argument joins the class's toString with value, so instances built with
		// different values pass different strings.
		super(title, getDescription(value), value, reward, CampaignLevelHelped.class.toString() + value);
	}

	private static String getDescription(int value) {
		if (value == 1)
			return "Ask for help for 1 level in the campaign.";
		return "Ask for help for " + value + " levels in the campaign.";
	}

	@Override
	protected int getCurrentValue() {
		CampaignManager campaignManager = SharedObjects.getCampaignManager();
		return campaignManager.getTotalHelped();
	}
}
