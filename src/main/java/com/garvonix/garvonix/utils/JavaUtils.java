/*
 * Equality that tolerates null: two nulls are equal, one null against a value is not, and
 * otherwise a.equals(b) decides.
 */
package com.garvonix.garvonix.utils;

public class JavaUtils {
    public static <T> boolean equals(T a, T b) {
        return ((a == null) && (b == null)) || equalsNoNull(a, b);
    }
    
    public static <T> boolean equalsNoNull(T a, T b) {
        return (a != null) && (b != null) && a.equals(b);
    }
}
