/*
 * Singleton loader whose expanded-state hook is empty, so storing writes no expanded state.
 */
package com.raltalin.jpm.dB.xml;

public class CompanyLoaderXML extends CompanyLoader {

	private static CompanyLoaderXML INSTANCE;

	public static CompanyLoaderXML getInstance() {
		if (CompanyLoaderXML.INSTANCE == null) {
			CompanyLoaderXML.INSTANCE = new CompanyLoaderXML();
		}
		return CompanyLoaderXML.INSTANCE;
	}

	@Override
	protected void storeExpandedState() {
	}
}
