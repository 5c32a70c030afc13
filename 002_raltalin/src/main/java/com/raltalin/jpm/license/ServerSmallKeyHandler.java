/*
 * Decodes an encrypted serial number into a license for the minimal server product. The bytes are
 * decoded with a key from generateKey and split into seven length-prefixed fields. A serial is
 * accepted only when its code equals getCode and its product id equals SERVER_MINIMAL_ID. On
 * acceptance the user name is written into the shared configuration before a KeyLicense is built,
 * and a rejection or any thrown exception yields null.
 */
package com.raltalin.jpm.license;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.key.KeyDecoder;
import com.raltalin.jpm.key.License;

import java.util.Arrays;

import javax.crypto.SecretKey;

public class ServerSmallKeyHandler extends	LicenseKeyHandler {
	
	/**
	 * Receives the decoded user name as KEY_USER each time a serial is accepted.
	 */
	private ConfigurationBasic	configuration;

	public ServerSmallKeyHandler(ConfigurationBasic configuration) {
		
		this.configuration = configuration;		
	}

	@Override
    public License handle(byte[] serialNumber) {
		
		try{
			SecretKey key = generateKey();
			
			KeyDecoder decoder = (KeyDecoder)new LicenseKeyDecoder(key);
			
			byte[] serial = decoder.decodeKey(serialNumber);
			
			if(serial.length  <= 0){
				LOGGER.warning("The serial is empty");
				return null;
			}
			
			// The first seven bytes hold the lengths of the seven fields, in the order the fields
			// follow; a serial of one to six bytes throws here, and a length byte above 127 reads
			// as negative and makes the array creation throw.
			byte versionLength 		= serial[0];
			byte codeLength 		= serial[1];
			byte userLength 		= serial[2];
			byte productIdLength 	= serial[3];
			byte licenseIdLength 	= serial[4];
			byte purchaseDateLength = serial[5];
			byte quantityLength 	= serial[6];
			
			LOGGER.fine("SCd length: " + codeLength);
					
			byte[] version      = new byte[versionLength];
			byte[] code         = new byte[codeLength];
			byte[] user         = new byte[userLength];
			byte[] productId    = new byte[productIdLength];
			byte[] licenseId    = new byte[licenseIdLength];
			byte[] purchaseDate = new byte[purchaseDateLength];
			byte[] quantity     = new byte[quantityLength];
			// Fields begin right after the seven-byte header, and ix moves past each one, so a
			// version length of 3 puts the code field at index 10.
			int ix = 7;
			System.arraycopy(
					serial, ix, 
					version, 
					0, 
					versionLength
					); 
			ix += versionLength;
			LOGGER.fine("Version: " + new String(version));
			
			System.arraycopy(
					serial, ix, 
					code, 
					0, 
					codeLength
					); 
			ix += codeLength;
							
			System.arraycopy(
					serial, ix, 
					user, 
					0, 
					userLength
					); 
			ix += userLength;
	
			System.arraycopy(
					serial, ix, 
					productId, 
					0, 
					productIdLength
					); 
			ix += productIdLength;
			
			System.arraycopy(
					serial, ix, 
					licenseId, 
					0, 
					licenseIdLength
					); 
			ix += licenseIdLength;
			
			System.arraycopy(
					serial, ix, 
					purchaseDate, 
					0, 
					purchaseDateLength
					); 
			ix += purchaseDateLength;
	
			System.arraycopy(
					serial, ix, 
					quantity, 
					0, 
					quantityLength
					); 

			LOGGER.fine("SCd: " + new String(code));
			
			// Both checks run before the configuration is written, so a rejected serial leaves the
			// configuration unchanged.
			if(!Arrays.equals(code, getCode()) || 
					!(new String(productId, "UTF-8").equals(SERVER_MINIMAL_ID)) ){
				return null;
			}
			
			// Put the user in the configuration
			configuration.setValue(ConfigurationSetting.KEY_USER, new String(user, "UTF-8"));
			
			KeyLicense license = new KeyLicense(); 
					
			license.setCode( 		new String(code, "UTF-8"));
			license.setLicenseId( 	new String(licenseId, "UTF-8"));
			license.setProductId( 	new String(productId, "UTF-8"));
			license.setPurchaseDate( 
									new String(purchaseDate, "UTF-8"));
			license.setQuantity( 	new String(quantity, "UTF-8"));
			license.setUser( 		new String(user, "UTF-8"));
			license.setVersion( 	new String(version, "UTF-8"));
			
		    return license;
		
		}catch(Exception e){
			// Short data, a negative length or a decoding failure all end here and return null,
			// just as a rejected serial does.
			return null;
		}		
	}
}
