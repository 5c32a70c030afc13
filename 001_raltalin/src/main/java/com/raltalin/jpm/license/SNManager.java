/*
 * A lazily created single instance resolves a serial number to a License. It tries the old key
 * format first, then the handler chosen for this build.
 */
package com.raltalin.jpm.license;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.key.KeyHandler;
import com.raltalin.jpm.key.License;

public class SNManager {

	private static SNManager instance; 
	
	private SNManager() {		
	}
	
	public final static SNManager getInstance() {
		if (instance == null) {
			instance = new SNManager();
		}
		return instance;
	}

	public License getLicense(String serialNumber) {
		
		if (serialNumber == null) {
			return null;
		}
		KeyHandler keyHandler = new OldKeyHandler(Common.getConfiguration());
		License license = null;
		// Any failure of the old-format handler, including errors, is swallowed and treated like a
		// null result; exceptions from the second handler are not caught.
		try {
			license = keyHandler.handle(serialNumber);
			if (license != null) {
				return license;	
			}
		} catch (Throwable e) {}
		
		// not an old-format key: try the handler for this build
		if (BuildFlags.MULTIPROJECT) {
			keyHandler = new MultiKeyHandler(Common.getConfiguration());
		} else {
			keyHandler = new SingleKeyHandler(Common.getConfiguration());
		}
		license = keyHandler.handle(serialNumber);
		
		return license;
	}
}
