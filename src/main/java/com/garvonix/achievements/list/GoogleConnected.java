/*
 * Achievement that reports the stored Google-connected flag as 1 when true and 0 otherwise. Its
 * identifier string is the class name plus requiredValue.
 */
package com.garvonix.achievements.list;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.StatisticsManager;

public class GoogleConnected extends AchievementBase {

	public GoogleConnected(String title, String description, int requiredValue, int reward) {
		super(title, description, requiredValue, reward, GoogleConnected.class.toString() + requiredValue);
	}
	
	@Override
	public int getCurrentValue() {
		boolean connected = SharedObjects.getStatisticsManager().getBoolean(StatisticsManager.GOOGLE_CONNECTED);
		return connected ? 1 : 0;
	}
	
}
