/*
 * Builds a platform LocaleList and returns it as Object, so the signature does not name the API 24
 * type.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Needs API 24.
 */
public abstract class PlatformLocaleListFactory {

    public static Object create(Locale... locales) {
        return new LocaleList(locales);
    }
}
