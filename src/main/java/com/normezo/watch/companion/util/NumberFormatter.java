/*
 * Formats a double with a fixed number of decimals in the US locale, so the separator is always a
 * dot; for example, 3.14159 with 2 gives 3.14.
 */
package com.normezo.watch.companion.util;

import java.util.Locale;

public final class NumberFormatter {
    private NumberFormatter() {
    }

    public static String formatDouble2String(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
