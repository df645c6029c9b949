/*
 * Locale helpers: parseLocale turns a BCP 47 tag into a Locale, and matchesLocale decides whether
 * a locale satisfies a requested one. Matching runs from broad to specific: exact equality first,
 * then same language, then rejection if either side is a listed pseudo-locale, then comparison by
 * script from LocaleScripts or, when there is none, by country.
 */
package app.locale;

import java.util.Locale;

import script.LocaleScripts;

public abstract class LocaleUtils {
    /**
     * Because of the two loops in matchesLocale, these locales match only a locale exactly equal
     * to them.
     */
    public static final Locale[] sPseudoLocales = {
            new Locale("en", "XA"),
            new Locale("ar", "XB")
    };

    public static Locale parseLocale(String languageTag) {
        return Locale.forLanguageTag(languageTag);
    }

    public static boolean matchesLocale(Locale locale, Locale requestedLocale) {
        if (locale.equals(requestedLocale)) {
            return true;
        }
        if (!locale.getLanguage().equals(requestedLocale.getLanguage())) {
            // Different languages.
            return false;
        }

        // Pseudo-locales never match a different locale.
        for (Locale pseudoLocale : sPseudoLocales) {
            if (pseudoLocale.equals(locale)) {
                return false;
            }
        }

        for (Locale pseudoLocale : sPseudoLocales) {
            if (pseudoLocale.equals(requestedLocale)) {
                return false;
            }
        }

        // Same languages, no pseudo-locales.
        String script = LocaleScripts.getScript(locale);
        // With an empty script, a locale without a country matches any requested country of its
        // language, e.g. fr against fr-CA is true, while fr-FR against fr-CA is false.
        if (script.isEmpty()) {
            // No scripts are specified, checks countries.
            String region = locale.getCountry();

            return region.isEmpty() || region.equals(
                    requestedLocale.getCountry());
        }
        // Scripts are specified, match by script.
        return script.equals(LocaleScripts.getScript(requestedLocale));
    }
}
