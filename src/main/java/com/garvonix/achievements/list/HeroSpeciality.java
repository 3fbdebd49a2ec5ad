/*
 * Per-hero achievement with a fixed requirement of 100 and a reward of 3. Its progress is read
 * from the hero object's challenge count.
 */
package com.garvonix.achievements.list;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.garvonix.model.SokobanHero;

public class HeroSpeciality extends AchievementBase {

	private SokobanHero mHero;

	public HeroSpeciality(SokobanHero hero) {
		// The hero's id goes into the identifier string, so each hero gets its own achievement.
		super("Hero Speciality: " + hero.getName(), "Complete 100 challenges with the hero " + hero.getName() + ".", 100, 3, HeroSpeciality.class.toString() + hero.getId());
		mHero = hero;
	}
	
	@Override
	protected int getCurrentValue() {
		return mHero.getChallengesCount();
	}

}
