/*
 * Hero "SuperBen" with ID 0. It owns the Experienced power and uses the SuperBen UI settings.
 */
package com.garvonix.garvonix.model.heroes;

import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.garvonix.model.SokobanHero;
import com.garvonix.garvonix.model.powers.Experienced;

public class SuperBen extends SokobanHero {

    public static final int ID = 0;

    public SuperBen() {
        // Passing getKey() as the hero name ties the Experienced level to this hero, so another
        // hero with the same power would keep its own level.
        addPower(new Experienced(getKey()));
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    public String getName() {
        return "SuperBen";
    }

    @Override
    public int getProfileImage() {
        return SokobanGameSettings.UI.SuperBen.hero_profile_image;
    }

    @Override
    public CharSequence getDescription() {
        return "Ben's origins are unknown. When he was found as a baby, there was a big S on his apron - probably stands for Sokoban. " +
                "He grew up in a little farm owned by his foster family. When he was old enough, he started to help his step dad in the warehouse. " +
                "From the first day, Ben showed amazing ability to organize boxes.";
    }

    @Override
    public void applyHeroUI() {
        SokobanGameSettings.UI_SETTINGS = SokobanGameSettings.UI.SuperBen;
    }
}
