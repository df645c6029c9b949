/*
 * Implements LocaleListProvider over its own copy of a Locale array, with equality and hashing
 * based on the elements.
 */
package app.locale;

import java.util.Arrays;
import java.util.Locale;

/**
 * The locale list below API 24, over a plain array.
 */
public final class LegacyLocaleList implements LocaleListProvider {

    public final Locale[] locales;

    public LegacyLocaleList(Locale[] locales) {
        // Because of the clone, later changes to the caller's array do not reach this list; a null
        // array throws NullPointerException.
        this.locales = locales.clone();
    }

    @Override
    public final boolean equals(Object other) {
        // Equal only to another LegacyLocaleList holding the same locales in the same order;
        // hashCode uses the same elements, so the two agree.
        return other instanceof LegacyLocaleList && Arrays.equals(locales, ((LegacyLocaleList) other).locales);
    }

    @Override
    public final Locale get(int index) {
        return locales[index];
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(locales);
    }

    @Override
    public final String languageTags() {
        StringBuilder tags = new StringBuilder();
        // Joins the tags with commas, so en-US and de-DE give "en-US,de-DE"; an empty array
        // appends nothing.
        for (int i = 0; i < locales.length; i++) {
            if (i > 0) {
                tags.append(',');
            }
            tags.append(locales[i].toLanguageTag());
        }
        return tags.toString();
    }

    @Override
    public final boolean isEmpty() {
        return locales.length == 0;
    }

    @Override
    public final int size() {
        return locales.length;
    }

    @Override
    public final String toString() {
        return Arrays.toString(locales);
    }

    @Override
    public final Object unwrap() {
        return locales;
    }
}
