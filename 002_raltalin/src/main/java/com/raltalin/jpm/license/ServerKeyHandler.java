/*
 * Decrypts a server-installation license serial, checks it, records its user in the configuration
 * and returns it as a KeyLicense. The serial goes through LicenseKeyDecoder with the key from
 * generateKey, and the result is split into seven fields whose lengths come from a seven-byte
 * header. A key passes only if its code matches getCode and its product field reads "server". Any
 * failed check or exception returns null.
 */
package com.raltalin.jpm.license;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.key.License;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * The class handle the key for server installation
 *
 */
public class ServerKeyHandler extends LicenseKeyHandler
{
	/**
	 * Configuration supplied by the caller; handle writes the license user into it only when a key
	 * is accepted.
	 */
	private ConfigurationBasic configuration;
	
	public ServerKeyHandler(ConfigurationBasic configuration)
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
	    	// Each length is a signed byte, so usable field lengths run from 0 to 127. A negative
	    	// value makes the array allocation throw, which the catch turns into null.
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
	    	
	    	// With lengths 1,4,6,6,2,8,2 the version is byte 7, the code 8 to 11, the user 12 to
	    	// 17, the product 18 to 23, the license id 24 to 25, the date 26 to 33 and qty 34 to
	    	// 35. A length that runs past the data throws and yields null.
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
	    	
	    	if(!new String(pdt, "UTF-8").equals("server"))
	    	{
	    		return null;
	    	}
	    	    	
	    	// store the user information to the configuration
	    	configuration.setValue(ConfigurationSetting.KEY_USER, new String(user, "UTF-8"));
	    	
	       	// The user was stored only after both checks passed, so a rejected key leaves the
	       	// configuration unchanged.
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
