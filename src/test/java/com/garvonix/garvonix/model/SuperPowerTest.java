/*
 * Checks the super powers' upgrade ladders and the hero values they change. Each power is built
 * with a hero name. upgrade raises the level by one up to getMaxLevel, and getUpgradeCost gives
 * the price of the next level. A new Experienced for the same name starts at the level already
 * reached, 3, while another name starts at 0.
 */
package com.garvonix.garvonix.model;

import static org.junit.Assert.*;

import com.garvonix.garvonix.model.heroes.Bulk;
import com.garvonix.garvonix.model.heroes.Mystic;
import com.garvonix.garvonix.model.heroes.SuperBen;
import com.garvonix.garvonix.model.powers.Experienced;
import com.garvonix.garvonix.model.powers.SuperFast;
import com.garvonix.garvonix.model.powers.SuperStrong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each power's levels, upgrade costs and maximum, and what each level does to costs and speeds. */
@RunWith(RobolectricTestRunner.class)
public class SuperPowerTest {

    @Test
    public void eachPowerLevelsUpForItsCostsToItsMaximum() {
        SuperPower[] powers = {new Experienced("Hero"), new SuperStrong("Hero"), new SuperFast("Hero")};
        // Each row lists the step costs from level 0: Experienced has three steps and the other
        // two have five, each rising by 2000.
        int[][] costs = {{4000, 6000, 8000}, {6000, 8000, 10000, 12000, 14000}, {10000, 12000, 14000, 16000, 18000}};
        for (int p = 0; p < powers.length; p++) {
            SuperPower power = powers[p];
            assertEquals("Train", power.getUpgradeText());
            for (int cost : costs[p]) {
                assertEquals(cost, power.getUpgradeCost());
                power.upgrade();
            }
            assertEquals(costs[p].length, power.getMaxLevel());
            // One upgrade past the maximum leaves the level at the maximum, and the cost then
            // reads 0 with the text Max Level.
            power.upgrade();
            assertEquals(power.getMaxLevel(), power.getCurrentLevel());
            assertEquals("Max Level", power.getUpgradeText());
            assertEquals(0, power.getUpgradeCost());
        }
        assertEquals(3, new Experienced("Hero").getCurrentLevel());
        assertEquals(0, new Experienced("Other").getCurrentLevel());
    }

    @Test
    public void levelsLowerCostsAndRaiseSpeeds() {
        // Each round upgrades the hero's first power, so the array entry at each index is the
        // value expected at that level.
        SokobanHero ben = new SuperBen(), bulk = new Bulk(), mystic = new Mystic();
        // SuperBen's undo coin cost and restart time cost both fall with each level and reach 0 at
        // level 3.
        int[] undo = {50, 33, 17, 0};
        long[] restart = {30000, 19800, 9900, 0};
        for (int level = 0; level <= 3; level++) {
            assertEquals(undo[level], ben.getUndoCoinsCost());
            assertEquals(restart[level], ben.getRestartTimeCost());
            ben.getSuperPowers().get(0).upgrade();
        }
        // Bulk's push factor and Mystic's move factor drop from 1 over five levels. The product of
        // their other factors stays 1, and Bulk's undo cost stays 50 throughout.
        float[] boost = {1f, 0.95f, 0.9f, 0.8f, 0.75f, 0.65f};
        for (int level = 0; level <= 5; level++) {
            assertEquals(boost[level], bulk.getPushBoost(), 0);
            assertEquals(boost[level], mystic.getMoveBoost(), 0);
            assertEquals(1f, bulk.getMoveBoost() * mystic.getPushBoost(), 0);
            assertEquals(50, bulk.getUndoCoinsCost());
            bulk.getSuperPowers().get(0).upgrade();
            mystic.getSuperPowers().get(0).upgrade();
        }
    }
}
