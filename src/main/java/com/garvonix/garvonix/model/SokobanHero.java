/*
 * Base class for heroes. It holds the super powers that subclasses add and derives costs and speed
 * factors by passing a base value through each power in list order. It also builds one view per
 * power inside a given container. It keeps a per-hero challenge count in the shared preferences,
 * keyed by getId.
 */
package com.garvonix.garvonix.model;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.garvonix.views.SuperHeroPowerView;
import com.garvonix.store.StoreItem;

import java.util.ArrayList;
import java.util.List;

public abstract class SokobanHero {

    private static final String HERO_CHALLENGES_COUNT = "hero_challanges_count";

    /**
     * Order matters for the cost chains, because each power receives the value returned by the
     * power before it.
     */
    ArrayList<SuperPower> mSuperPowers = new ArrayList<SuperPower>();

    protected void addPower(SuperPower power) {
        mSuperPowers.add(power);
    }

    /**
     * get ID of this hero - the id should not be changed.
     */
    public abstract int getId();

    public abstract String getName();

    public abstract CharSequence getDescription();

    protected String getKey() {
        return getClass().getName();
    }

    public int getProfileImage() {
        return SokobanGameSettings.UI_SETTINGS.hero_profile_image;
    }

    public abstract void applyHeroUI();

    public int getBoxImage() {
        return SokobanGameSettings.UI_SETTINGS.box;
    }

    /**
     * Starts at 50 coins and hands the running cost to each power in turn. With no powers the
     * result is 50.
     */
    public int getUndoCoinsCost() {
        int cost = 50;
        for (SuperPower power : mSuperPowers) {
            cost = power.getUndoCoinsCost(cost);
        }
        return cost;
    }

    /**
     * Uses the same chain as the undo cost, with a base of 30000.
     */
    public long getRestartTimeCost() {
        long cost = 30000;
        for (SuperPower power : mSuperPowers) {
            cost = power.getRestartTimeCost(cost);
        }
        return cost;
    }

    /**
     * The container is emptied first so repeated calls do not stack views. A power at level 0 is
     * shown disabled but still gets its click action.
     */
    public void populateSuperPowers(LinearLayout heroSuperPowersContainer) {
        heroSuperPowersContainer.removeAllViews();

        for (SuperPower power : mSuperPowers) {
            SuperHeroPowerView view = new SuperHeroPowerView(heroSuperPowersContainer.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setBackgroundResource(R.drawable.super_power_background);
            view.setPowerIcon(power.getCurrentIcon());
            view.setPowerDisabled(power.getCurrentLevel() == 0);
            view.setPowerStatus(power.getStatus(), null);
            view.setOnClickListener(power.getOnClickAction());
            heroSuperPowersContainer.addView(view);
        }
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this hero.
     */
    public List<SuperPower> getSuperPowers() {
        return mSuperPowers;
    }

    /**
     * Returns the first power whose name matches, or null. Each power's getName must be non-null
     * or equals throws.
     */
    public SuperPower getSuperPower(String powerName) {
        for (SuperPower power : mSuperPowers) {
            if (power.getName().equals(powerName)) {
                return power;
            }
        }
        return null;
    }

    /**
     * Keeps the smallest factor, capped at 1. For example, powers giving 0.8 and 0.9 yield 0.8,
     * and values above 1 are ignored.
     */
    public float getMoveBoost() {
        float boost = 1f;
        for (SuperPower power : mSuperPowers) {
            boost = Math.min(boost, power.getMoveBoost());
        }
        return boost;
    }

    public float getPushBoost() {
        float boost = 1f;
        for (SuperPower power : mSuperPowers) {
            boost = Math.min(boost, power.getPushBoost());
        }
        return boost;
    }

    /**
     * The key is the prefix followed by the id, so id 2 reads "hero_challanges_count2". It
     * defaults to 0.
     */
    public int getChallengesCount() {
        SharedPreferences sp = SharedObjects.getSharedPreference();
        // Hero ID should not change!
        return sp.getInt(HERO_CHALLENGES_COUNT + String.valueOf(getId()), 0);
    }

    public void setChallengesCount(int count) {
        SharedPreferences.Editor editor = SharedObjects.getSharedPreference().edit();
        editor.putInt(HERO_CHALLENGES_COUNT + String.valueOf(getId()), count).apply();
    }

    public StoreItem getStoreItem() {
        return null;
    }
}
