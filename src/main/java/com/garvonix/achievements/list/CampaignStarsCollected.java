/*
 * Achievement whose progress is the campaign-wide star total kept in shared preferences.
 * setLevelState only ever raises that total.
 */
package com.garvonix.achievements.list;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.garvonix.SharedObjects;

public class CampaignStarsCollected extends AchievementBase {
	
	public CampaignStarsCollected(String title, int stars, int reward) {
		// The required value and the identifier suffix both come from stars.
		super(title, getDescription(stars), stars, reward, CampaignStarsCollected.class.toString() + stars);
	}
	
	private static String getDescription(int stars) {
		return "Collect a total of " + stars + " stars.";
	}

	@Override
	protected int getCurrentValue() {
		return SharedObjects.getCampaignManager().getCollectedStars();
	}
}
