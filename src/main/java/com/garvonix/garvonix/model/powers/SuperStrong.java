/*
 * Passive power with levels 0 to 5 that lowers the factor returned by getPushBoost as its level
 * rises. The move factor stays at the base value of 1. Its level lives in preferences under the
 * hero name plus "SuperStrong", loaded and advanced by SuperPower. All texts, prices, icons and
 * the factor are picked by a switch on a level. Any level not listed falls back to the level-0
 * value.
 */
package com.garvonix.garvonix.model.powers;

import com.garvonix.garvonix.R;
import com.garvonix.garvonix.model.SuperPower;

public class SuperStrong extends SuperPower {

    public SuperStrong(String heroName) {
        super(heroName);
    }

    @Override
    public boolean isPassive() {
        return true;
    }

    @Override
    protected String getKey() {
        return "SuperStrong";
    }

    @Override
    public String getName() {
        return "Super Strong";
    }

    @Override
    public String getStatus() {
        String status = "Not Active";

        switch (getCurrentLevel()) {
            case 1:
                status = "PUSH SPEED + 7%";
                break;
            case 2:
                status = "PUSH SPEED + 14%";
                break;
            case 3:
                status = "PUSH SPEED + 21%";
                break;
            case 4:
                status = "PUSH SPEED + 28%";
                break;
            case 5:
                status = "PUSH SPEED + 35%";
                break;
        }

        return status;
    }

    @Override
    public String getCost() {
        String cost = "Not Trained";
        switch (getCurrentLevel()) {
            case 1:
                cost = "PUSH SPEED + 7%";
                break;
            case 2:
                cost = "PUSH SPEED + 14%";
                break;
            case 3:
                cost = "PUSH SPEED + 21%";
                break;
            case 4:
                cost = "PUSH SPEED + 28%";
                break;
            case 5:
                cost = "PUSH SPEED + 35%";
                break;
        }
        return cost;
    }


    @Override
    public String getDescripotion() {
        return "Being Super Strong enables the hero to push boxes faster than normal. With each level pushing speed is increased.";
    }


    @Override
    public String getLevelDescription(int level) {
        String desc = "Pushing boxes is at the normal speed";

        switch (level) {
            case 1:
                desc = "Pushing boxes is 7% faster than normal speed";
                break;
            case 2:
                desc = "Pushing boxes is 14% faster than normal speed";
                break;
            case 3:
                desc = "Pushing boxes is 21% faster than normal speed";
                break;
            case 4:
                desc = "Pushing boxes is 28% faster than normal speed";
                break;
            case 5:
                desc = "Pushing boxes is 35% faster than normal speed";
                break;
        }

        return desc;
    }

    @Override
    public int getUpgradeCost() {
        int cost = 0;

        switch (getCurrentLevel()) {
            case 0:
                cost = 6000;
                break;
            case 1:
                cost = 8000;
                break;
            case 2:
                cost = 10000;
                break;
            case 3:
                cost = 12000;
                break;
            case 4:
                cost = 14000;
                break;
        }
        return cost;
    }

    @Override
    public int getMaxLevel() {
        return 5;
    }

    @Override
    public int getIconForLevel(int level) {
        int icon = R.drawable.super_power_strong_0;
        switch (level) {
            case 1:
                icon = R.drawable.super_power_strong_1;
                break;
            case 2:
                icon = R.drawable.super_power_strong_2;
                break;
            case 3:
                icon = R.drawable.super_power_strong_3;
                break;
            case 4:
                icon = R.drawable.super_power_strong_4;
                break;
            case 5:
                icon = R.drawable.super_power_strong_5;
                break;
        }
        return icon;
    }

    @Override
    public float getPushBoost() {
        float boost = 1f;

        switch (getCurrentLevel()) {
            case 1:
                boost = 0.95f;
                break;
            case 2:
                boost = 0.90f;
                break;
            case 3:
                boost = 0.80f;
                break;
            case 4:
                boost = 0.75f;
                break;
            case 5:
                boost = 0.65f;
                break;
        }

        return boost;
    }
}
