/*
 * Achievement counting finished sprint games of a given length in minutes.
 */
package com.garvonix.achievements.list;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.StatisticsManager;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameSprint;

public class SprintDone extends AchievementBase {

	private final SokobanGameChallange mGame;

	/**
	 * The identifier string joins minutes and requiredValue, for example "5:10" for 5 minutes and
	 * 10 games.
	 */
	public SprintDone(int minutes, String title, String description, int requiredValue, int reward) {
		super(title, description, requiredValue, reward, SprintDone.class.toString() + minutes + ":" + requiredValue);
		// The game object is built only to select which per-game statistic getInt reads.
		mGame = new SokobanGameSprint(null, minutes);
	}

	@Override
	public int getCurrentValue() {
		return SharedObjects.getStatisticsManager().getInt(mGame, StatisticsManager.GAME_DONE_COUNT);
	}
}
