/*
 * Converts a CharSequence to a String, returning null for null input instead of throwing.
 */
package com.normezo.watch.util;

import androidx.annotation.Nullable;

public final class StringUtil {

    @Nullable
    public static String toString(@Nullable CharSequence sequence) {
        return sequence != null ? sequence.toString() : null;
    }
}
