/*
 * Decrypts a resource-terminal license serial and rebuilds it as a KeyLicense. The serial is
 * decrypted with the key from generateKey, and the result is split into seven fields: a seven-byte
 * header of lengths, then the field bytes in the same order. The key is accepted only when its
 * code field matches getCode byte for byte and its product field reads "resource". Every other
 * outcome, including any exception, yields null.
 */
package com.raltalin.jpm.license;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.key.License;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * The handler of the license which is used by a resource terminal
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
public class ResourceKeyHandler extends LicenseKeyHandler
{
	public License handle(byte[] serial) 
    {
		try
		{
	    	SecretKey key = generateKey();
	
	    	byte[] decrypted = new LicenseKeyDecoder(key).decodeKey(serial);
	    		    	
	    	// An empty result stops here. A result of one to six bytes passes this check but
	    	// throws while the header is read, and the catch turns that into null.
	    	if(decrypted.length <= 0)
	    	{
	    		LOGGER.getLogger().warning("The serial is empty");
	    		return null;
	    	}
	    	
	    	// the first seven bytes hold the lengths of the fields that follow
	    	int offset = 0;
	    	byte versionLength = decrypted[offset++];
	    	byte codeLength = decrypted[offset++];
	    	byte userLength = decrypted[offset++];
	    	byte pdtLength = decrypted[offset++];
	    	byte lsnLength = decrypted[offset++];
	    	byte pcsDateLength = decrypted[offset++];	    	
	    	byte qtyLength = decrypted[offset++];
	
	    	LOGGER.getLogger().info("Secrete code length: " + codeLength);
	    	
	    	// Lengths are signed bytes, so a header byte above 127 reads as negative and the
	    	// allocation throws, which ends in null.
	    	byte[] version = new byte[versionLength];
	    	byte[] code = new byte[codeLength];
	    	byte[] user = new byte[userLength];
	    	byte[] pdt = new byte[pdtLength];
	    	byte[] lsn = new byte[lsnLength];
	    	byte[] pcsDate = new byte[pcsDateLength];
	    	byte[] qty = new byte[qtyLength];
	    	
	    	// Fields sit back to back after the header. With lengths 3,8,5,8,6,10,1 the version
	    	// starts at index 7, the code at 10, the product at 23 and qty at 47, for 48 bytes in
	    	// all. Any bytes after qty are ignored.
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
	    	
	    	// The comparison is exact and case-sensitive, so a valid code under another product
	    	// name is still rejected.
	    	if(!new String(pdt, "UTF-8").equals("resource"))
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
