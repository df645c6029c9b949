/*
 * Wraps an ordered list of locales behind a LocaleListProvider. On API 24 and up it uses a
 * PlatformLocaleList built by PlatformLocaleListFactory; below that it uses a LegacyLocaleList.
 * forLanguageTags splits a comma-separated string, parses each piece with LocaleUtils.parseLocale
 * and passes the array to forLocales. equals, hashCode and toString all delegate to impl.
 */
package app.locale;

import android.os.Build;

import java.util.Locale;

public final class AppLocaleList {
	     
	/**
	 * Built with no locales; forLanguageTags returns this shared instance for null or empty input.
	 */
	public static final AppLocaleList EMPTY = forLocales(); 
	   
	public final LocaleListProvider impl;
	
	public static AppLocaleList forLocales(final Locale... locales) {
	      if (Build.VERSION.SDK_INT >= 24) {
	            return new AppLocaleList(
	                new PlatformLocaleList(
	                    PlatformLocaleListFactory.create(locales)));
	      }
	      return new AppLocaleList(new LegacyLocaleList(locales));
	    }
	
	public static AppLocaleList forLanguageTags(final String languageTags) {
	      if (languageTags == null || languageTags.isEmpty()) {
	        return EMPTY;
	      }
	      // Limit -1 keeps trailing empty pieces, so "en,fr," yields three entries, the last an
	      // empty tag passed to parseLocale.
	      final String[] localeStrings = languageTags.split(",", -1);
	      final int n = localeStrings.length;
	      final Locale[] locales = new Locale[n];
	      for (int i = 0; i < n; i++) {
	        locales[i] = LocaleUtils.parseLocale(localeStrings[i]);
	      }
	      return forLocales(locales);
	    }
	
	public AppLocaleList(LocaleListProvider impl) {
	      this.impl = impl;
	    }
	
	@Override
	public final boolean equals(Object other) {
		// Only another AppLocaleList can be equal, and then the result depends on how the provider
		// implements equals.
		if (other instanceof AppLocaleList) {
            AppLocaleList otherLocaleList = (AppLocaleList) other;
            
            return impl.equals(otherLocaleList.impl);
          }
          return false;
	}
	
	@Override
	public final int hashCode() {
	      return impl.hashCode();
	    }
	
	@Override
	public final String toString() {
		return this.impl.toString();
	}
}
