/*
 * Translates between the localized dependency labels shown in the user interface and the integer
 * type constants of Dependency, in both directions. The labels are read from the resource bundle
 * once, when the class is loaded.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.i18n.I18nTexts;

 public final class DependencyManager {
	
	/**
	 * Strings list for dependency types, visible in the ui. 
	 */
	public static final String DEPENDENCY_START_TO_FINISH = I18nTexts.I18N_RP.getString("dependency.type.SF");
	public static final String DEPENDENCY_START_TO_START = I18nTexts.I18N_RP.getString("dependency.type.SS");
	public static final String DEPENDENCY_FINISH_TO_START = I18nTexts.I18N_RP.getString("dependency.type.FS");
	public static final String DEPENDENCY_FINISH_TO_FINISH = I18nTexts.I18N_RP.getString("dependency.type.FF");
	/**
	 * Finish-to-start comes first, and the array is returned without copying, so callers share it.
	 */
	private static final String[] dependencyList = {DEPENDENCY_FINISH_TO_START, DEPENDENCY_FINISH_TO_FINISH, DEPENDENCY_START_TO_START, DEPENDENCY_START_TO_FINISH};
	
	public static String[] getDependencyList() {
		return dependencyList;
	}
		
	/**
	 * Labels are compared exactly; any text matching none of the four labels falls back to
	 * finish-to-start, and a null label throws NullPointerException.
	 */
	public static int getDependencyType(String type) {       
		
		if(type.equals(DEPENDENCY_FINISH_TO_START))
			return Dependency.DEPENDENCY_FINISH_TO_START;
		else if(type.equals(DEPENDENCY_FINISH_TO_FINISH))
			return Dependency.DEPENDENCY_FINISH_TO_FINISH;
		else if(type.equals(DEPENDENCY_START_TO_FINISH))
    			return Dependency.DEPENDENCY_START_TO_FINISH;
		else if(type.equals(DEPENDENCY_START_TO_START))
    			return Dependency.DEPENDENCY_START_TO_START;
    	return Dependency.DEPENDENCY_FINISH_TO_START;
	}
	
	/**
	 * A type value outside the four constants reaches the empty default and yields null.
	 */
	public static String getDependencyType(Dependency dependency) {
		switch(dependency.getType()){
		case Dependency.DEPENDENCY_FINISH_TO_START:
			return DEPENDENCY_FINISH_TO_START;
		case Dependency.DEPENDENCY_START_TO_START:
			return DEPENDENCY_START_TO_START;
		case Dependency.DEPENDENCY_START_TO_FINISH:
			return DEPENDENCY_START_TO_FINISH;
		case Dependency.DEPENDENCY_FINISH_TO_FINISH:
			return DEPENDENCY_FINISH_TO_FINISH;
		default:
		}
		return null;
	}
}
