/*
 * A null-or-empty check plus formatters that turn milliseconds into clock text, dropping any part
 * of a second, and coin counts into grouped numbers.
 */
package com.garvonix.garvonix.utils;

public class StringUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String formatClockMillisString(long millis) {
        // 125000 ms gives "02:05"; minutes are not capped, so 6000 s gives "100:00".
        long seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatMinClockMillisString(long millis) {
        long seconds = millis / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatFullClockMillisString(long millis) {
        long seconds = millis / 1000;
        // 3725000 ms gives "01:02:05".
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String formatCoinsValue(int coins) {
        return String.format("%,d", coins);
    }
}
