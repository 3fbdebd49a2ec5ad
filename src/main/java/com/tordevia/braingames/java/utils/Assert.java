/*
 * Debug-only checks that throw IllegalStateException when a condition fails. While DebugUtils
 * reports release mode, they do nothing.
 */
package com.tordevia.braingames.java.utils;

public class Assert {
	/**
	 * Throws when statement is true.
	 */
	public static void False(boolean statement, String errorMsg) {
		if (DebugUtils.isDebug() && statement)
			throw new IllegalStateException(errorMsg);
	}

	public static void True(boolean statement, String errorMsg) {
		if (DebugUtils.isDebug() && !statement)
			throw new IllegalStateException(errorMsg);
	}

	public static void NotNull(Object object, String errorMsg) {
		False(object == null, errorMsg);
	}

	public static void Null(Object object, String errorMsg) {
		True(object == null, errorMsg);
	}
}
