/*
 * Draws ints from one shared Random: getRandomInt(to) returns 0 to to-1, and getRandomInt(from,
 * to) returns from to to-1, so (3, 6) yields 3, 4 or 5; to must exceed from.
 */
package com.garvonix.garvonix.utils;

import java.util.Random;

public class RandomUtils {
    private final static Random sRandom = new Random();

    public static int getRandomInt(int to) {
        return sRandom.nextInt(to);
    }

    public static int getRandomInt(int from, int to) {
        return sRandom.nextInt(to - from) + from;
    }
}
