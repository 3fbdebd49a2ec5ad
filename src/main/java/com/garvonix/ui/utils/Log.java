package com.garvonix.ui.utils;

public class Log {

	/**
	 * Uses the class's toString, so the tag reads "heroes.class " followed by the full class name.
	 */
	public static String makeTag ( Class<?> clazz ) {
		return "heroes." + clazz;
	} // end : makeTag

	// logging is disabled
	public static void v( String tag, String message ) {
	} // end : v


	// logging is disabled
	public static void e( String tag, String message ) {
	} // end : e

} // end : Log
