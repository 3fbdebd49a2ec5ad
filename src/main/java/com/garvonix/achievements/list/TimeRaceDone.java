/*
 * Achievement counting finished time-race games for one board-generation setting.
 */
package com.garvonix.achievements.list;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.StatisticsManager;
import com.garvonix.garvonix.engine.AutoSokobanBoardBuilder;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameTimeRace;

public class TimeRaceDone extends AchievementBase {

	private final SokobanGameChallange mGame;

	public TimeRaceDone(AutoSokobanBoardBuilder.Properties boardGenerateParam, String title, String description, int requiredValue, int reward) {
		// The identifier string uses the properties' storage field and requiredValue.
		super(title, description, requiredValue, reward, TimeRaceDone.class.toString() + boardGenerateParam.storage + ":" + requiredValue);
		// The game object serves only as the statistics lookup handle for GAME_DONE_COUNT.
		mGame = new SokobanGameTimeRace(null, boardGenerateParam);
	}

	@Override
	public int getCurrentValue() {
		return SharedObjects.getStatisticsManager().getInt(mGame, StatisticsManager.GAME_DONE_COUNT);
	}
}
