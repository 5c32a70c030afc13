/*
 * Decodes a serial with SimpleKeyDecoder and accepts it when the first byte matches the
 * application's major version and the embedded code equals KeyHandler.COMPANY_NAME. The decoded
 * layout is a version byte, a code-length byte, the code bytes, and then the user bytes.
 */
package com.raltalin.jpm.key;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.ui.JApplication;

import java.util.Arrays;

public class SimpleKeyHandler implements KeyHandler {
	
	public SimpleKeyHandler() {
		
	}
	
	public License handle(String serial) {
		// Uses the platform default charset, whereas LicenseKeyHandler uses ISO-8859-1.
		return handle(serial.getBytes());
	}
	
	public License handle(byte[] serial) {
		try {
			KeyDecoder simpleKeyDecoder = new SimpleKeyDecoder();
			byte[] decoded = simpleKeyDecoder.decodeKey(serial);
			
			if(decoded.length <= 0) {
				return null;
			}
			
			byte majorVersion = decoded[0];
			byte codeLength = decoded[1];
			
			// The major version is the first digit of the version string, so a version string of
			// "3.1" gives 3.
			if(majorVersion != (byte)Character.digit(JApplication.getApplicationVersion().charAt(0), 10)) {
				return null;
			}
			
			byte[] code = new byte[codeLength];
			byte[] user = new byte[decoded.length - codeLength - 2];
			
			System.arraycopy(decoded, 2, code, 0, codeLength);
			System.arraycopy(decoded, codeLength + 2, user, 0, decoded.length - codeLength - 2);
			
			if(!Arrays.equals(code, COMPANY_NAME.getBytes())) {
				return null;
			}
			
			SimpleLicense license = new SimpleLicense();
			String owner = "Acme Works";
			license.setUser(owner);
			
			return license;
		} catch(Exception e) {
			LOGGER.logException("Error:", e);
			return null;
		}
	}

}
