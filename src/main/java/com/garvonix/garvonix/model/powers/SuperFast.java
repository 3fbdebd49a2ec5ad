/*
 * Passive power with levels 0 to 5 that lowers the factor returned by getMoveBoost as its level
 * rises. The push factor stays at the base value of 1. Its level is read and saved through
 * SuperPower under the hero name plus "SuperFast". Every text, price, icon and factor here is
 * chosen by a switch on a level. The level-0 value is the fallback for any level not listed.
 */
package com.garvonix.garvonix.model.powers;

import com.garvonix.garvonix.R;
import com.garvonix.garvonix.model.SuperPower;

public class SuperFast extends SuperPower {

    public SuperFast(String heroName) {
        super(heroName);
    }

    @Override
    public boolean isPassive() {
        return true;
    }

    @Override
    protected String getKey() {
        return "SuperFast";
    }

    @Override
    public String getName() {
        return "Super Fast";
    }

    @Override
    public String getStatus() {
        String status = "Not Active";

        switch (getCurrentLevel()) {
            case 1:
                status = "MOVE SPEED + 7%";
                break;
            case 2:
                status = "MOVE SPEED + 14%";
                break;
            case 3:
                status = "MOVE SPEED + 21%";
                break;
            case 4:
                status = "MOVE SPEED + 28%";
                break;
            case 5:
                status = "MOVE SPEED + 35%";
                break;
        }

        return status;
    }

    @Override
    public String getCost() {
        String cost = "Not Trained";
        switch (getCurrentLevel()) {
            case 1:
                cost = "MOVE SPEED + 7%";
                break;
            case 2:
                cost = "MOVE SPEED + 14%";
                break;
            case 3:
                cost = "MOVE SPEED + 21%";
                break;
            case 4:
                cost = "MOVE SPEED + 28%";
                break;
            case 5:
                cost = "MOVE SPEED + 35%";
                break;
        }
        return cost;
    }


    @Override
    public String getDescripotion() {
        return "Being Super Fast enables the hero to move faster than normal. With each level moving speed is increased.";
    }


    @Override
    public String getLevelDescription(int level) {
        String desc = "Moving is at the normal speed";

        switch (level) {
            case 1:
                desc = "Moving is 7% faster than normal speed";
                break;
            case 2:
                desc = "Moving is 14% faster than normal speed";
                break;
            case 3:
                desc = "Moving is 21% faster than normal speed";
                break;
            case 4:
                desc = "Moving is 28% faster than normal speed";
                break;
            case 5:
                desc = "Moving is 35% faster than normal speed";
                break;
        }

        return desc;
    }

    @Override
    public int getUpgradeCost() {
        int cost = 0;

        switch (getCurrentLevel()) {
            case 0:
                cost = 10000;
                break;
            case 1:
                cost = 12000;
                break;
            case 2:
                cost = 14000;
                break;
            case 3:
                cost = 16000;
                break;
            case 4:
                cost = 18000;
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
        int icon = R.drawable.super_power_fast_0;
        switch (level) {
            case 1:
                icon = R.drawable.super_power_fast_1;
                break;
            case 2:
                icon = R.drawable.super_power_fast_2;
                break;
            case 3:
                icon = R.drawable.super_power_fast_3;
                break;
            case 4:
                icon = R.drawable.super_power_fast_4;
                break;
            case 5:
                icon = R.drawable.super_power_fast_5;
                break;
        }
        return icon;
    }

    @Override
    public float getMoveBoost() {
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
