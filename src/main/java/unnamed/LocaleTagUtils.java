/*
 * Converts between Locale objects and short tags: localeToTag joins language and, when present,
 * country with "-", and parseLocaleTag splits on "-" or else "_" into up to three Locale parts.
 */
package unnamed;

import androidx.annotation.RestrictTo;

import java.util.Locale;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public final class LocaleTagUtils {

    // The variant is not written, so Locale("en", "US", "POSIX") becomes "en-US"; a locale with no
    // country gives only the language, such as "fr".
    public static String localeToTag(Locale locale) {
        StringBuilder sb = new StringBuilder();
        sb.append(locale.getLanguage());
        String country = locale.getCountry();
        if (country != null && !country.isEmpty()) {
            sb.append("-");
            sb.append(locale.getCountry());
        }
        return sb.toString();
    }

    public static Locale parseLocaleTag(String tag) {
        // The hyphen check comes first, so "en-US_x" splits on "-" into "en" and "US_x".
        if (tag.contains("-")) {
            // Limit -1 keeps trailing empty parts, so "en-" gives "en" and "" and thus
            // Locale("en", "").
            String[] parts = tag.split("-", -1);
            if (parts.length > 2) {
                return new Locale(parts[0], parts[1], parts[2]);
            }
            if (parts.length > 1) {
                return new Locale(parts[0], parts[1]);
            }
            if (parts.length == 1) {
                return new Locale(parts[0]);
            }
        } else {
            if (!tag.contains("_")) {
                return new Locale(tag);
            }
            String[] parts = tag.split("_", -1);
            if (parts.length > 2) {
                return new Locale(parts[0], parts[1], parts[2]);
            }
            if (parts.length > 1) {
                return new Locale(parts[0], parts[1]);
            }
            if (parts.length == 1) {
                return new Locale(parts[0]);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Can not parse language tag: [");
        sb.append(tag);
        sb.append("]");
        throw new IllegalArgumentException(sb.toString());
    }
}
