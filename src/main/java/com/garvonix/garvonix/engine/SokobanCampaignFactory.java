/*
 * Holds one constant: 100 levels per stage.
 */
package com.garvonix.garvonix.engine;

public class SokobanCampaignFactory {
	public static final int LEVELS_PER_STAGE = 100;
}
