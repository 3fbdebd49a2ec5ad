/*
 * Achievement for raising one hero's super power to its maximum level. Progress is the power's
 * current level.
 */
package com.garvonix.achievements.list;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.garvonix.model.SokobanHero;
import com.garvonix.garvonix.model.SuperPower;

public class SuperPowerMaxed extends AchievementBase {

	private SuperPower mPower;

	public SuperPowerMaxed(SokobanHero hero, SuperPower power) {
		// The power's max level is passed both as the required value and as the reward, and the
		// identifier joins the hero id with the power name.
		super(hero.getName() + " " + power.getName() + " to the MAX!", 
				"Upgrade " + hero.getName() + " " + power.getName() + " power to the max level.", power.getMaxLevel(), power.getMaxLevel(), 
				SuperPowerMaxed.class.toString() + hero.getId() + power.getName());
		mPower = power;
	}
	
	@Override
	protected int getCurrentValue() {
		return mPower.getCurrentLevel();
	}

}
