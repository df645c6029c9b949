/*
 * Checks how AppLocaleList parses comma-separated language tags and how LocaleUtils.matchesLocale
 * decides whether its first locale covers its second.
 */
package app.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLocaleListTest {

    @Test
    public void forLanguageTagsKeepsOrderAndTrailingEmptyEntries() {
        // Null and the empty string both return the shared EMPTY instance rather than a new empty
        // list.
        assertSame(AppLocaleList.EMPTY, AppLocaleList.forLanguageTags(null));
        assertSame(AppLocaleList.EMPTY, AppLocaleList.forLanguageTags(""));
        assertTrue(AppLocaleList.EMPTY.impl.isEmpty());

        // The trailing comma keeps a third, empty entry, which prints back as "und", the
        // undetermined tag.
        AppLocaleList list = AppLocaleList.forLanguageTags("de-DE,en,");
        assertEquals(3, list.impl.size());
        assertEquals(Locale.GERMANY, list.impl.get(0));
        assertEquals(Locale.ENGLISH, list.impl.get(1));
        assertEquals("de-DE,en,und", list.impl.languageTags());
        // Equality and hash follow the entries and their order, so the same tags reversed are not
        // equal.
        assertEquals(AppLocaleList.forLanguageTags("de-DE,en,"), list);
        assertEquals(AppLocaleList.forLanguageTags("de-DE,en,").hashCode(), list.hashCode());
        assertNotEquals(AppLocaleList.forLanguageTags("en,de-DE"), list);
    }

    @Test
    public void matchesLocaleFollowsLanguageRegionScriptAndPseudoLocales() {
        Locale en = Locale.forLanguageTag("en");
        Locale enGb = Locale.forLanguageTag("en-GB");
        Locale enUs = Locale.forLanguageTag("en-US");
        assertTrue(LocaleUtils.matchesLocale(enGb, enGb));
        assertFalse(LocaleUtils.matchesLocale(enUs, Locale.forLanguageTag("de-US")));
        // A locale without a region covers one with a region of the same language, but not the
        // reverse; two different regions never match.
        assertTrue(LocaleUtils.matchesLocale(en, enGb));
        assertFalse(LocaleUtils.matchesLocale(enUs, enGb));
        assertFalse(LocaleUtils.matchesLocale(enGb, en));
        // The pseudo-locales en-XA and ar-XB match nothing else, in either position.
        assertFalse(LocaleUtils.matchesLocale(Locale.forLanguageTag("en-XA"), en));
        assertFalse(LocaleUtils.matchesLocale(en, Locale.forLanguageTag("en-XA")));
        assertFalse(LocaleUtils.matchesLocale(Locale.forLanguageTag("ar"), Locale.forLanguageTag("ar-XB")));
        // Where both locales give a script, equal scripts match across regions; a script on one
        // side only does not match.
        assertTrue(LocaleUtils.matchesLocale(Locale.forLanguageTag("zh-Hant-TW"), Locale.forLanguageTag("zh-Hant-HK")));
        assertFalse(LocaleUtils.matchesLocale(Locale.forLanguageTag("zh-Hant"), Locale.forLanguageTag("zh-Hans")));
        assertFalse(LocaleUtils.matchesLocale(Locale.forLanguageTag("zh-Hant"), Locale.forLanguageTag("zh-TW")));
    }
}
