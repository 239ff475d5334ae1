package com.glt.aquarius.utils;

/**
 * Stand-in for the outside utility library's StringUtils, which can't be had: only the member the
 * app calls.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
