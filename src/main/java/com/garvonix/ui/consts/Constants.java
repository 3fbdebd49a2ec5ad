/*
 * Holds shared UI tuning values, such as the screen switch animation duration.
 */
package com.garvonix.ui.consts;

public class Constants {
	public static class Animation{
		public static int SCREEN_SWITCH_DURATION = 500;
	}
}
