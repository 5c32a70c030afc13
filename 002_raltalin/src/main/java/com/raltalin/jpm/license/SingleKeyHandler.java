/*
 * Decrypts a single-terminal license serial and returns it as a KeyLicense, writing the license
 * user into the configuration along the way. The decrypted bytes start with seven field lengths,
 * then version, code, user, product, license id, purchase date and quantity in that order. The
 * code must match getCode byte for byte and the product must read "single". Otherwise, or on any
 * exception, null is returned. The user is written before the product check, and only when
 * BuildFlags.SERVER_BUILD is false.
 */
package com.raltalin.jpm.license;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.key.License;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * The handler of the license which is used by a single terminal application
 * The license contains the following information
 * 1. version
 * 2. code
 * 3. user
 * 4. pdtId
 * 5. lsnId
 * 6. pcsDate
 * 7. qty
 *
 */
public class SingleKeyHandler extends LicenseKeyHandler
{
	/**
	 * Target of the user write in handle; it is supplied by the caller and kept for the handler's
	 * lifetime.
	 */
	private ConfigurationBasic configuration;
	
	public SingleKeyHandler(ConfigurationBasic configuration)
	{
		this.configuration = configuration;
	}
	
	public License handle(byte[] serial) 
    {
		try
		{
	    	SecretKey key = generateKey();
	
	    	byte[] decrypted = new LicenseKeyDecoder(key).decodeKey(serial);
	    		    	
	    	if(decrypted.length <= 0)
	    	{
	    		LOGGER.getLogger().warning("The serial is empty");
	    		return null;
	    	}
	    	
	    	// the first seven bytes hold the lengths of the fields that follow
	    	int offset = 0;
	    	// Header bytes are signed, so a length above 127 comes out negative and fails at
	    	// allocation, returning null through the catch.
	    	byte versionLength = decrypted[offset++];
	    	byte codeLength = decrypted[offset++];
	    	byte userLength = decrypted[offset++];
	    	byte pdtLength = decrypted[offset++];
	    	byte lsnLength = decrypted[offset++];
	    	byte pcsDateLength = decrypted[offset++];	    	
	    	byte qtyLength = decrypted[offset++];
	
	    	LOGGER.getLogger().info("Secrete code length: " + codeLength);
	    	
	    	byte[] version = new byte[versionLength];
	    	byte[] code = new byte[codeLength];
	    	byte[] user = new byte[userLength];
	    	byte[] pdt = new byte[pdtLength];
	    	byte[] lsn = new byte[lsnLength];
	    	byte[] pcsDate = new byte[pcsDateLength];
	    	byte[] qty = new byte[qtyLength];
	    	
	    	// With lengths 2,5,4,6,3,10,1 the version occupies bytes 7 to 8, the code 9 to 13, the
	    	// user 14 to 17, the product 18 to 23, the license id 24 to 26, the date 27 to 36 and
	    	// qty byte 37, for 38 bytes. Trailing bytes are ignored.
	    	System.arraycopy(decrypted, offset, version, 0, versionLength);
	    	offset += versionLength;
	    	LOGGER.getLogger().info("Version: " + new String(version));
	    	
	    	System.arraycopy(decrypted, offset, code, 0, codeLength);
	    	offset += codeLength;
	    	System.arraycopy(decrypted, offset, user, 0, userLength);
	    	offset += userLength;
	    	System.arraycopy(decrypted, offset, pdt, 0, pdtLength);
	    	offset += pdtLength;
	    	System.arraycopy(decrypted, offset, lsn, 0, lsnLength);
	    	offset += lsnLength;
	    	System.arraycopy(decrypted, offset, pcsDate, 0, pcsDateLength);
	    	offset += pcsDateLength;
	    	System.arraycopy(decrypted, offset, qty, 0, qtyLength);
	    	
	    	if(!Arrays.equals(code, getCode()))
	    	{
	    		return null;
	    	}
	    	
	    	// store the user information to the configuration
	    	if(!BuildFlags.SERVER_BUILD)
	    		configuration.setValue(ConfigurationSetting.KEY_USER, new String(user, "UTF-8"));
	    	
	    	// This check runs after the configuration write. A key whose code matches but whose
	    	// product is not "single" still stores its user before null is returned.
	    	if(!new String(pdt, "UTF-8").equals("single"))
	    	{
	    		return null;
	    	}
	    	    	
	       	KeyLicense kl = new KeyLicense();
	       	kl.setCode(new String(code, "UTF-8"));
	    	kl.setLicenseId(new String(lsn, "UTF-8"));
	    	kl.setProductId(new String(pdt, "UTF-8"));
	    	kl.setPurchaseDate(new String(pcsDate, "UTF-8"));
	    	kl.setQuantity(new String(qty, "UTF-8"));
	    	kl.setUser(new String(user, "UTF-8"));
	    	kl.setVersion(new String(version, "UTF-8"));
	    	
	    	return kl;
		} catch(Exception e)
		{
	    	return null;
		}
    }
}
