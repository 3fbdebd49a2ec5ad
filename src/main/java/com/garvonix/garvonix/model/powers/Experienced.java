/*
 * Passive power with levels 0 to 3 that lowers undo coin cost and restart time cost. Each level
 * selects one factor (1, 0.66, 0.33, 0), and both cost hooks multiply by it and round. The status
 * and cost texts only tell an untrained power from a trained one. The level description spells out
 * the percentage for each level.
 */
package com.garvonix.garvonix.model.powers;

import com.garvonix.garvonix.R;
import com.garvonix.garvonix.model.SuperPower;

public class Experienced extends SuperPower {
    public Experienced(String heroName) {
        super(heroName);
    }

    @Override
    public boolean isPassive() {
        return true;
    }

    @Override
    protected String getKey() {
        return "Experienced";
    }

    @Override
    public String getName() {
        return "Experienced";
    }

    @Override
    public String getStatus() {
        String status = "Not Active";

        // Levels 1 to 3 give "Activated"; level 0 or any other value keeps "Not Active".
        switch (getCurrentLevel()) {
            case 1:
            case 2:
            case 3:
                status = "Activated";
                break;
        }

        return status;
    }

    @Override
    public String getCost() {
        String cost = "Not Trained";
        switch (getCurrentLevel()) {
            case 1:
            case 2:
            case 3:
                cost = "Passive Ability";
                break;
        }
        return cost;
    }


    @Override
    public String getDescripotion() {
        return "Through hard work, the hero learns the way of the warehouse.\nAn experienced hero needs to spend less money and less time when he makes a mistake.";
    }


    @Override
    public String getLevelDescription(int level) {
        String desc = "Undo and Restart costs 100% of original cost";

        switch (level) {
            case 1:
                desc = "Undo and Restart costs 66% of original cost";
                break;
            case 2:
                desc = "Undo and Restart costs 33% of original cost";
                break;
            case 3:
                desc = "Undo and Restart are for free";
                break;
        }

        return desc;
    }

    /**
     * Price of the next level: 4000 from level 0, 6000 from 1, 8000 from 2. At level 3, the
     * maximum, no case matches and it returns 0.
     */
    @Override
    public int getUpgradeCost() {
        int cost = 0;

        switch (getCurrentLevel()) {
            case 0:
                cost = 4000;
                break;
            case 1:
                cost = 6000;
                break;
            case 2:
                cost = 8000;
                break;
        }
        return cost;
    }

    @Override
    public int getMaxLevel() {
        return 3;
    }

    @Override
    public int getIconForLevel(int level) {
        int icon = R.drawable.super_power_experienced_0;
        switch (level) {
            case 1:
                icon = R.drawable.super_power_experienced_1;
                break;
            case 2:
                icon = R.drawable.super_power_experienced_2;
                break;
            case 3:
                icon = R.drawable.super_power_experienced_3;
                break;
        }
        return icon;
    }

    /**
     * Shared multiplier for both cost hooks. Level 0 and any level outside 1 to 3 keep the full
     * cost.
     */
    private float getDiscountValue() {
        float discountValue = 1f;

        switch (getCurrentLevel()) {
            case 1:
                discountValue = 0.66f;
                break;
            case 2:
                discountValue = 0.33f;
                break;
            case 3:
                discountValue = 0f;
                break;
        }

        return discountValue;
    }

    @Override
    public int getUndoCoinsCost(int currentUndoCoinsCost) {
        return Math.round(currentUndoCoinsCost * getDiscountValue());
    }

    @Override
    public long getRestartTimeCost(long currentRestartTimeCost) {
        return Math.round(currentRestartTimeCost * getDiscountValue());
    }
}
