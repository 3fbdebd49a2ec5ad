/*
 * Picks a uniformly random element of an array; an empty array makes nextInt(0) throw
 * IllegalArgumentException.
 */
package com.garvonix.garvonix.utils;

public class ArrayUtils {
    public static <T> T getRandomFrom(T[] array) {
        return array[RandomUtils.getRandomInt(array.length)];
    }
}
