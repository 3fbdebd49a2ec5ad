/*
 * Base for a hero's upgradable power. Subclasses supply the texts, prices, icons and maximum
 * level. This class stores the level per hero in the shared preference store and builds display
 * strings from it. The level is loaded lazily into mLevel and advanced by upgrade(), which writes
 * the new value and updates the cache. Gameplay effects come from overridable hooks (undo and
 * restart costs, move and push factors), which by default leave values unchanged.
 */
package com.garvonix.garvonix.model;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.garvonix.garvonix.AlertBoxActivity;
import com.garvonix.garvonix.SharedObjects;

public abstract class SuperPower {
    private static final String LEVEL_SUFIX = "_level";
    private String mHeroName;
    /**
     * null means the level is not loaded yet. getCurrentLevel fills it on first use, and upgrade()
     * keeps it equal to what it writes.
     */
    private Integer mLevel = null;
    public abstract boolean isPassive();

    public abstract String getStatus();

    public abstract String getName();

    public abstract String getCost();

    public abstract String getDescripotion();

    public abstract String getLevelDescription(int level);

    protected abstract String getKey();

    public abstract int getUpgradeCost();

    public abstract int getMaxLevel();

    public abstract int getIconForLevel(int level);

    public SuperPower(String heroName) {
        mHeroName = heroName;
    }

    /**
     * A hero name "H" with power key "SuperStrong" gives "HSuperStrong_level". Because the hero
     * name comes from the constructor, the same power class keeps a separate level for each hero.
     */
    private String getLevelKey() {
        return mHeroName + getKey() + LEVEL_SUFIX;
    }

    public int getCurrentLevel() {
        // Each instance caches its own copy, so a level written later by another instance with the
        // same key is not seen here. A level that was never saved reads as 0.
        if (mLevel == null) {
            SharedPreferences preferences = SharedObjects.getSharedPreference();
            mLevel = preferences.getInt(getLevelKey(), 0);
        }

        return mLevel;
    }

    public int getCurrentIcon() {
        int currentLevel = getCurrentLevel();
        return getIconForLevel(currentLevel);
    }

    public String getFullName() {
        return getName() + "  (" + getCurrentLevel() + "/" + getMaxLevel() + ")";
    }

    public String getUpgradeText() {
        int currentLevel = getCurrentLevel();
        String text;
        if (currentLevel == 0) {
            text = "Train";
        } else if (currentLevel == getMaxLevel()) {
            text = "Max Level";
        } else {
            text = "Upgrade";
        }

        return text;
    }

    public String getCurrentLevelDescription() {
        return getLevelDescription(getCurrentLevel());
    }

    public String getUpgradeCostText() {
        return "Buy for " + getUpgradeCost() + " coins";
    }

    /**
     * Does nothing once the level equals getMaxLevel(). synchronized keeps two upgrade() calls on
     * one instance from reading the same level and writing the same increment. The cache is set
     * right after apply(), so this instance's getters see the new level at once.
     */
    public synchronized void upgrade() {
        int currentLevel = getCurrentLevel();
        int maxLevel = getMaxLevel();
        if (currentLevel < maxLevel) {
            currentLevel++;
            SharedPreferences preferences = SharedObjects.getSharedPreference();
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt(getLevelKey(), currentLevel);
            edit.apply();
            mLevel = currentLevel;
        }
    }

    /**
     * Both cost hooks return their input unchanged unless a power overrides them, as Experienced
     * does.
     */
    public int getUndoCoinsCost(int currentUndoCoinsCost) {
        return currentUndoCoinsCost;
    }

    public long getRestartTimeCost(long currentRestartTimeCost) {
        return currentRestartTimeCost;
    }

    public View.OnClickListener getOnClickAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only passive powers react to a click. They open AlertBoxActivity with the full
                // name as title and the description plus a passive note as content. For other
                // powers the listener does nothing.
                if (isPassive()) {
                    Intent intent = new Intent(v.getContext(), AlertBoxActivity.class);
                    intent.putExtra(AlertBoxActivity.EXTRA_ALERT_TITLE, getFullName());
                    intent.putExtra(AlertBoxActivity.EXTRA_ALERT_CONTENT, getDescripotion() + "\n\nThis power is passive. Once you have it - it will always be active.");
                    intent.putExtra(AlertBoxActivity.EXTRA_ALERT_POSIVITE_TEXT, "Great!");
                    intent.putExtra(AlertBoxActivity.EXTRA_ALERT_SHOW_POSIVITE, true);
                    intent.putExtra(AlertBoxActivity.EXTRA_ALERT_SHOW_NEGATIVE, false);
                    v.getContext().startActivity(intent);
                }
            }
        };
    }

    /**
     * A factor of 1 means no change. SuperFast overrides the move factor and SuperStrong the push
     * factor, each with smaller values at higher levels.
     */
    public float getMoveBoost() {
        return 1f;
    }

    public float getPushBoost() {
        return 1f;
    }
}
