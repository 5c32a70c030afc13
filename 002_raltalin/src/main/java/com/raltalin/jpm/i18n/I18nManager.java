/*
 * Language and locale lookups. isLanguageSupported checks a language code against a fixed list of
 * seven languages, and isLocaleSupported checks against the JVM's installed locales.
 * getAvailableLocales builds a sorted list from availableLocales, which is filled outside this
 * class and signalled through LazyCreationManager.localesLock.
 */
package com.raltalin.jpm.i18n;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.util.LazyCreationManager;

import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

public class I18nManager {
	private static final Locale[] SUPPORTED_LANGUAGES = new Locale[] {new Locale("en"), new Locale("it"), new Locale("nl"),
			new Locale("ro"), new Locale("es"), new Locale("fr"), new Locale("de")};

	/**
	 * Assigned outside this class; getAvailableLocales waits on LazyCreationManager.localesLock
	 * while it is still null.
	 */
	public static Locale[] availableLocales;
	private static final LocaleComparator localeComparator = new LocaleComparator();

	/**
	 * Check if the language is supported 
	 *
	 * @param language the language
	 * @return true if it is supported
	 */
	public static boolean isLanguageSupported(String language) {
		boolean flag = false;
		// Compares only the language part of each locale and scans the whole array without
		// stopping early; a null argument throws NullPointerException.
		for(int i = 0; i < SUPPORTED_LANGUAGES.length; i++) {
			
			if(language.equals(SUPPORTED_LANGUAGES[i].getLanguage())) {
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Get all supported languages
	 *
	 * @return the languages
	 */
	public static Locale[] getSupportedLanguages() {
		return SUPPORTED_LANGUAGES;
	}
	
	public static boolean isLocaleSupported(Locale l) {
		boolean flag = false;
		Locale[] locales = Locale.getAvailableLocales();
		for(int i = 0; i < locales.length; i++) {
			if(l.equals(locales[i])) {
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Get all available locales
	 *
	 * @return the locales
	 */
	public static Vector<Locale> getAvailableLocales() {
		Vector<Locale> locales = new Vector<Locale>();
		
		// Leading null entry, which LocaleComparator sorts first, so it stays at index 0.
		locales.add(null);
		
		try {
			synchronized(LazyCreationManager.localesLock) {
				// Waits only if the array is not yet set; wait() releases the lock until another
				// thread notifies on it.
				if(availableLocales == null) {
					LazyCreationManager.localesLock.wait();
				}
			}
		} catch(Throwable t) {
			// A failure while waiting is logged and the method carries on, so availableLocales
			// must be non-null by the loop below.
			LOGGER.logException("Exception while waiting for LazyCreationManager to create available locales.", t);
		}
		
		for(int i = 0; i < availableLocales.length; i++) {
			locales.add(availableLocales[i]);
		}
		
		// Sorted by display name in the default locale.
		Collections.sort(locales, localeComparator);
		
		return locales;
	}
}
