/*
 * Orders locales by their display name in the default locale, and places null before any non-null
 * locale.
 */
package com.raltalin.jpm.i18n;

import java.util.Comparator;
import java.util.Locale;

class LocaleComparator implements Comparator<Locale> {
	
	public int compare(Locale locale1, Locale locale2) {
		if(locale1 == null) {
			return -1;
		}
		
		if(locale2 == null) {
			return 1;
		}
		
		return locale1.getDisplayName().compareTo(locale2.getDisplayName());
	}

}
