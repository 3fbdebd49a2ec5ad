/*
 * A global debug switch read by Assert; it stays off until setIsDebug(true) is called.
 */
package com.tordevia.braingames.java.utils;

public class DebugUtils {
	private static boolean sIsDebug = false;
	
	public static void setIsDebug(boolean isDebug) {
		DebugUtils.sIsDebug = isDebug;
	}
	
	public static boolean isDebug() {
		return sIsDebug;
	}
}
