/*
 * Helpers that accept a null collection: it counts as empty and prints as the text null.
 */
package com.normezo.watch.util;

import java.util.Collection;

public final class ArraysUtil {
    private ArraysUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String toString(Collection<?> collection) {
        return collection == null ? "null" : collection.toString();
    }
}
