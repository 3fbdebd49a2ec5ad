/*
 * Achievement whose progress is CampaignManager's stored count of skipped campaign levels, which
 * onLevelSkip raises by one each call.
 */
package com.garvonix.achievements.list;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.campaign.CampaignManager;
import com.garvonix.garvonix.SharedObjects;

public class CampaignLevelSkipped extends AchievementBase {

	public CampaignLevelSkipped(String title, int value, int reward) {
		// The last argument joins the class's toString with value, so instances with different
		// values pass different strings.
		super(title, getDescription(value), value, reward, CampaignLevelSkipped.class.toString() + value);
	}
	
	private static String getDescription(int value) {
		if (value == 1) 
			return "Skip 1 level in the campaign.";
		return "Skip " + value + " levels in the campaign.";
	}
	

	@Override
	protected int getCurrentValue() {
		CampaignManager campaignManager = SharedObjects.getCampaignManager();
		return campaignManager.getTotalSkipped();
	}
}
