/*
 * Adapts android.os.LocaleList to LocaleListProvider by forwarding each query to the wrapped list.
 * The constructor takes an Object and casts it, so anything other than a LocaleList throws
 * ClassCastException there. unwrap returns the raw list, and equals uses it.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;
import java.util.Objects;

public final class PlatformLocaleList implements LocaleListProvider {

	
	public final LocaleList localeList;
	
	public PlatformLocaleList(Object localeList) {
	      this.localeList = (LocaleList) localeList;
	    }
	
	 @Override
	 public final boolean equals(Object other) {
		    // Two wrappers are equal when the platform lists they unwrap to are equal.
		    return Objects.equals(((LocaleListProvider) other).unwrap(), localeList);
	 }
		 
	 @Override
	 public final Locale get(int index) {
		      return localeList.get(index);
	 }
		
	@Override
    public final int hashCode() {
	      return localeList.hashCode();
	}

	@Override
	public final String languageTags() {
	      return localeList.toLanguageTags();
	}
	 
	@Override
	public final boolean isEmpty() {
	      return localeList.isEmpty();
	}
	
	@Override
	public final int size() {
	      return localeList.size();
	}

	@Override
	public final String toString() {
	      return localeList.toString();
	 }

	 @Override
	 public final Object unwrap() {
	      return localeList;
	 }

}
