/*
 * Checks LocaleTagUtils in both directions. localeToTag joins language and country with a hyphen
 * and drops any variant. parseLocaleTag splits on a hyphen or an underscore.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LocaleTagUtilsTest {
    @Test
    public void buildsTagsFromLanguageAndCountry() {
        assertEquals("en-US", LocaleTagUtils.localeToTag(Locale.US));
        assertEquals("fr", LocaleTagUtils.localeToTag(new Locale("fr")));
        // The variant is dropped, and only language and country reach the tag.
        assertEquals("de-DE", LocaleTagUtils.localeToTag(new Locale("de", "DE", "POSIX")));
    }

    @Test
    public void parsesHyphenAndUnderscoreTags() {
        assertEquals(Locale.US, LocaleTagUtils.parseLocaleTag("en-US"));
        assertEquals(Locale.CHINA, LocaleTagUtils.parseLocaleTag("zh_CN"));
        assertEquals(new Locale("ja"), LocaleTagUtils.parseLocaleTag("ja"));
        // When parsing, a third part becomes the variant.
        assertEquals(new Locale("no", "NO", "NY"), LocaleTagUtils.parseLocaleTag("no-NO-NY"));
        // A trailing hyphen gives an empty country, which equals a language-only Locale.
        assertEquals(new Locale("en", ""), LocaleTagUtils.parseLocaleTag("en-"));
    }
}
