/*
 * Validates multi-user and server license keys. It decrypts the serial with the key from
 * generateKey and splits the plaintext into seven length-prefixed fields. The key is accepted only
 * when the embedded code matches getCode and the product id is "multi" or "server". On acceptance
 * outside a server build, it saves the user name in the configuration. It then returns a
 * KeyLicense holding all seven fields as UTF-8 strings, and any rejection or exception yields
 * null.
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

public class MultiKeyHandler extends LicenseKeyHandler {
	/**
	 * Written only when a key is accepted and the build is not a server build.
	 */
	private ConfigurationBasic configuration;
	
	public MultiKeyHandler(ConfigurationBasic configuration) {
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
			
			// Layout: seven one-byte lengths in the order version, code, user, product id, license
			// id, purchase date, quantity, followed by the field bytes in the same order. For
			// example, a version length of 1 and a code length of 9 place the version at offset 7
			// and the code at offsets 8 to 16.
			int offset = 0;
			
			// Lengths are signed bytes, so values above 127 read as negative and make the array
			// allocation throw, which the catch turns into null.
			byte versionLength = decoded[offset++];
			byte codeLength = decoded[offset++];
			byte userLength = decoded[offset++];
			byte productIdLength = decoded[offset++];
			byte licenseIdLength = decoded[offset++];
			byte purchaseDateLength = decoded[offset++];
			byte quantityLength = decoded[offset++];
			
			LOGGER.getLogger().info("Secrete code length: " + codeLength);
			
			byte[] version = new byte[versionLength];
			byte[] code = new byte[codeLength];
			byte[] user = new byte[userLength];
			byte[] productId = new byte[productIdLength];
			byte[] licenseId = new byte[licenseIdLength];
			byte[] purchaseDate = new byte[purchaseDateLength];
			byte[] quantity = new byte[quantityLength];
			
			System.arraycopy(decoded, offset, version, 0, versionLength);
			offset += versionLength;
			
			LOGGER.getLogger().info("Version: " + new String(version));
			
			System.arraycopy(decoded, offset, code, 0, codeLength);
			offset += codeLength;
			
			System.arraycopy(decoded, offset, user, 0, userLength);
			offset += userLength;
			
			System.arraycopy(decoded, offset, productId, 0, productIdLength);
			offset += productIdLength;
			
			System.arraycopy(decoded, offset, licenseId, 0, licenseIdLength);
			offset += licenseIdLength;
			
			System.arraycopy(decoded, offset, purchaseDate, 0, purchaseDateLength);
			offset += purchaseDateLength;
			
			// Quantity is the last field, and any bytes after it are ignored.
			System.arraycopy(decoded, offset, quantity, 0, quantityLength);
			
			LOGGER.getLogger().info("Secrete code: " + new String(code));
			
			if(!Arrays.equals(code, getCode()) 
					|| !((new String(productId, "UTF-8").equals(MULTI_PRODUCT_ID)) || (new String(productId, "UTF-8").equals(SERVER_ID)))) {
				return null;
			}
			
			// Server builds do not save the user to the configuration.
			if(!BuildFlags.SERVER_BUILD) {
				configuration.setValue(ConfigurationSetting.KEY_USER, new String(user, "UTF-8"));
			}
			
			KeyLicense license = new KeyLicense();
			
			license.setCode(new String(code, "UTF-8"));
			license.setLicenseId(new String(licenseId, "UTF-8"));
			license.setProductId(new String(productId, "UTF-8"));
			license.setPurchaseDate(new String(purchaseDate, "UTF-8"));
			license.setQuantity(new String(quantity, "UTF-8"));
			license.setUser(new String(user, "UTF-8"));
			license.setVersion(new String(version, "UTF-8"));
			
			return license;
		} catch(Exception e) {
			return null;
		}
	}	
}
