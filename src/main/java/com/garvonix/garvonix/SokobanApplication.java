/*
 * Starts the app by initialising the SharedObjects registry before the base application's
 * onCreate, and supplies AnalyticsController as the game analytics implementation.
 */
package com.garvonix.garvonix;

import com.tordevia.braingames.GameAnalytics;
import com.tordevia.braingames.GameApplication;
import com.garvonix.services.analytics.AnalyticsController;

public class SokobanApplication extends GameApplication {

	@Override
	public void onCreate() {
		SharedObjects.init(this.getApplicationContext());
		super.onCreate();
	}

	@Override
	protected GameAnalytics createGameAnalytics() {
		return new AnalyticsController(this);
	}
}
