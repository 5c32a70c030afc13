/*
 * Validates keys in the two-byte header format. It decrypts the serial with the generateKey DES
 * key, reads a major version byte and a code length, and treats every byte after the code as the
 * user name. The key is accepted only when the code matches getCode. On acceptance it saves the
 * user outside server builds and returns a KeyLicense holding just the code and the user. The
 * version byte is only logged.
 */
package com.raltalin.jpm.license;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.key.KeyDecoder;
import com.raltalin.jpm.key.License;

import java.util.Arrays;

import javax.crypto.SecretKey;

public class OldKeyHandler extends LicenseKeyHandler {
	private ConfigurationBasic configuration;
	
	public OldKeyHandler(ConfigurationBasic configuration) {
		this.configuration = configuration;
	}
	
	public License handle(byte[] serialBytes) {
		KeyDecoder licenseKeyDecoder;
		
		try {
			SecretKey key = LicenseKeyHandler.generateKey();
			licenseKeyDecoder = new LicenseKeyDecoder(key);
			byte[] decoded = licenseKeyDecoder.decodeKey(serialBytes);
			if(decoded.length <= 0) {
				LOGGER.getLogger().warning("The serial is empty");
				return null;
			}
			byte majorVersion = decoded[0];
			LOGGER.getLogger().info("Major version: " + majorVersion);
			
			byte codeLength = decoded[1];
			LOGGER.getLogger().info("Secrete code length: " + codeLength);
			
			byte[] code = new byte[codeLength];
			// The user field takes the rest of the plaintext: 20 decoded bytes with a code length
			// of 9 leave 20 - 9 - 2 = 9 user bytes, starting at offset 11.
			byte[] user = new byte[decoded.length - codeLength - 2];
			
			System.arraycopy(decoded, 2, code, 0, codeLength);
			System.arraycopy(decoded, codeLength + 2, user, 0, decoded.length - codeLength - 2);
			LOGGER.getLogger().info("Secrete code: " + new String(code));
			
			if(!Arrays.equals(code, getCode())) {
				return null;
			}
			
			if(!BuildFlags.SERVER_BUILD)
			{
				configuration.setValue(ConfigurationSetting.KEY_USER, new String(user, "UTF-8"));
			}
			
			KeyLicense license = new KeyLicense();
			license.setCode(new String(code, "UTF-8"));
			license.setUser(new String(user, "UTF-8"));

			return license;
		} catch(Exception e) {
			return null;
		}	
	}
}
