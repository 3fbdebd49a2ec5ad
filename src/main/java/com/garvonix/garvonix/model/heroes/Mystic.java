/*
 * Hero "Mystic" with ID 2. It owns one SuperFast power, takes its store entry from HERO_MYSTIC and
 * its look from SokobanGameSettings.UI.Mystic.
 */
package com.garvonix.garvonix.model.heroes;

import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.garvonix.model.SokobanHero;
import com.garvonix.garvonix.model.powers.SuperFast;
import com.garvonix.store.StoreItem;
import com.garvonix.store.StoreManager;

public class Mystic extends SokobanHero {

    public static final int ID = 2;

    public Mystic() {
        // getKey() becomes the SuperFast power's hero name, so that power's level is kept under a
        // preference key that starts with it.
        addPower(new SuperFast(getKey()));
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    public int getProfileImage() {
        return SokobanGameSettings.UI.Mystic.hero_profile_image;
    }

    @Override
    public StoreItem getStoreItem() {
        return SharedObjects.getStoreManager().getItem(StoreManager.StoreId.HERO_MYSTIC);
    }

    @Override
    public String getName() {
        return "Mystic";
    }

    @Override
    public CharSequence getDescription() {
        return "Witchcraft has been Mystic's obsession ever since she discovered she can move objects with her mind. " +
                "Apparently she came from a long line of witches, starting from her great great great grandmother. " +
                "Her new craft is the unholy rituals of Kazordoon. Once mastered, the witch can possess great powers of speed and dexterity. " +
                "The rituals involves placing talismans in specific places, and can prove very difficult at times.";
    }


    @Override
    public void applyHeroUI() {
        SokobanGameSettings.UI_SETTINGS = SokobanGameSettings.UI.Mystic;
    }
}
