/*
 * Reads the experience-agreement answer from the default Box; it is false until a true value is
 * stored.
 */
package com.normezo.watch.companion.agreement.util;

import android.content.Context;

import com.normezo.watch.util.Box;

/** The user's answers to the app's agreements, kept in the default Box. */
public final class AgreementUtil {
    private static final String EXPERIENCE_AGREE = "ExperienceAgree";

    private AgreementUtil() {
    }

    public static boolean isExperienceAgree(Context context) {
        return Box.get().getBoolean(EXPERIENCE_AGREE, false);
    }
}
