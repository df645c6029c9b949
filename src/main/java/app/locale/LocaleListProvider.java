/*
 * Gives indexed, size and tag access to a locale list, so callers need not know whether a platform
 * list or an array backs it.
 */
package app.locale;

import java.util.Locale;

/**
 * A list of locales in order of preference, over the platform list or over an array.
 */
public interface LocaleListProvider {

    Locale get(int index);

    String languageTags();

    boolean isEmpty();

    int size();

    /**
     * The list that this provider wraps.
     */
    Object unwrap();
}
