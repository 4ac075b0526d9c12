/*
 * Parses trimmed decimal text as a long and returns def for null, blank, non-numeric or
 * out-of-range input.
 */
package com.normezo.watch.companion.util;

public final class NumUtil {
    private NumUtil() {
    }

    public static long toLong(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
