/*
 * Hero "Bulk" with ID 1. It owns one SuperStrong power, takes its store entry from HERO_BULK and
 * its look from SokobanGameSettings.UI.Bulk.
 */
package com.garvonix.garvonix.model.heroes;

import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.garvonix.model.SokobanHero;
import com.garvonix.garvonix.model.powers.SuperStrong;
import com.garvonix.store.StoreItem;
import com.garvonix.store.StoreManager;

public class Bulk extends SokobanHero {

    public static final int ID = 1;

    public Bulk() {
        // The hero's getKey() is passed as the power's hero name. The power's saved level is
        // therefore stored under a key prefixed by it.
        addPower(new SuperStrong(getKey()));
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    public int getProfileImage() {
        return SokobanGameSettings.UI.Bulk.hero_profile_image;
    }

    @Override
    public StoreItem getStoreItem() {
        return SharedObjects.getStoreManager().getItem(StoreManager.StoreId.HERO_BULK);
    }

    @Override
    public String getName() {
        return "Bulk";
    }

    @Override
    public CharSequence getDescription() {
        return "After finishing the university, he started working in a nuclear research facility. " +
                "One day, while walking in the factory, he tripped over a misplaced nuclear waste barrel and found himself covered with slime. " +
                "Ever since the accident, he felt a bit greenish, and he knew things will never be the same. " +
                "So he vowed to see this will not happen to anyone else!" +
                " ... All the barrels must be placed in the correct locations!";
    }

    @Override
    public void applyHeroUI() {
        SokobanGameSettings.UI_SETTINGS = SokobanGameSettings.UI.Bulk;
    }
}
