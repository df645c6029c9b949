/*
 * Reads only the script subtag of a locale, so a locale built from "zh-Hant-TW" gives "Hant".
 */
package script;

import java.util.Locale;

public abstract class LocaleScripts {

    /**
     * The script the locale itself names, or "" when it names none; no likely script is guessed,
     * so "en-GB" and "en-US" both give "".
     */
    public static String getScript(Locale locale) {
        return locale.getScript();
    }
}
