/*
 * Decrypts a serial number with the key from LicenseKeyHandler.generateKey through a
 * LicenseKeyDecoder, then splits the plain bytes into seven fields whose lengths sit in a
 * seven-byte header. A KeyLicense is returned only when the code field equals getCode() and the
 * product id equals MOOS_PRODUCT_ID. On a match the user name is also stored in the shared
 * Configuration singleton. Any failure yields null.
 */
package com.raltalin.jpm.license;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.configuration.Configuration;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.key.KeyDecoder;
import com.raltalin.jpm.key.License;

import java.util.Arrays;

import javax.crypto.SecretKey;

public class MOOSKeyHandler extends LicenseKeyHandler
{
	public License handle(byte[] serialNumber) {
		try {
			SecretKey key = LicenseKeyHandler.generateKey();
			KeyDecoder decoder = new LicenseKeyDecoder(key);
			byte[] serial = decoder.decodeKey(serialNumber);

			// An empty result stops here; a serial shorter than seven bytes, or one whose lengths
			// run past its end, throws instead and reaches the catch below.
			if (serial.length <= 0) {
				LOGGER.warning("The serial is empty");
				return null;
			}
			
			// Each field length is stored in a single byte
			byte versionLength = serial[0];
			byte codeLength = serial[1];
			byte userLength = serial[2];
			byte productIdLength = serial[3];
			byte licenseIdLength = serial[4];
			byte purchaseDateLength = serial[5];
			byte quantityLength = serial[6];
			
			LOGGER.info("Secrete code length: "+codeLength);
			
			byte[] version = new byte[versionLength];
			byte[] code = new byte[codeLength];
			byte[] user = new byte[userLength];
			byte[] productId = new byte[productIdLength];
			byte[] licenseId = new byte[licenseIdLength];
			byte[] purchaseDate = new byte[purchaseDateLength];
			byte[] quantity = new byte[quantityLength];
			
			// Field data follows the header in header order, e.g. header lengths 5 then 4 put the
			// version at bytes 7 to 11 and the code at bytes 12 to 15.
			int index = 7;
			System.arraycopy(serial, index, version, 0, versionLength);
			index += versionLength;
			LOGGER.info("Version: "+new String(version));
			
			System.arraycopy(serial, index, code, 0, codeLength);
			index += codeLength;
			System.arraycopy(serial, index, user, 0, userLength);
			index += userLength;
			System.arraycopy(serial, index, productId, 0, productIdLength);
			index += productIdLength;
			System.arraycopy(serial, index, licenseId, 0, licenseIdLength);
			index += licenseIdLength;
			System.arraycopy(serial, index, purchaseDate, 0, purchaseDateLength);
			index += purchaseDateLength;
			System.arraycopy(serial, index, quantity, 0, quantityLength);
			
			LOGGER.info("Secrete code: "+new String(code));

			// Both checks must pass before anything is written to the configuration.
			if (!Arrays.equals(code, getCode()) || !(new String(productId, "UTF-8").equals(MOOS_PRODUCT_ID))) {
				return null;
			}
			
			Configuration.getInstance().setValue(ConfigurationSetting.KEY_USER, new String(user,"UTF-8"));
			KeyLicense license = new KeyLicense();
			license.setCode(new String(code, "UTF-8"));
			license.setLicenseId(new String(licenseId, "UTF-8"));
			license.setProductId(new String (productId, "UTF-8"));
			license.setPurchaseDate(new String(purchaseDate, "UTF-8"));
			license.setQuantity(new String(quantity, "UTF-8"));
			license.setUser(new String(user,"UTF-8"));
			license.setVersion(new String(version, "UTF-8"));
			
			return license;
		}
		catch (Exception e) {
			return null;
		}
	}
}
