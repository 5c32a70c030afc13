package com.raltalin.jpm.license;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.key.KeyHandler;
import com.raltalin.jpm.key.License;

/**
 * The class deciphers a license key and restores a KeyLicense instance
 * 
 *
 */
public class SNManager
{
	
	private static SNManager instance;
		
	private SNManager()
	{
	}
	
	/**
	 * The single instance is created on the first call and reused after that; the creation is not
	 * synchronized.
	 */
	public final static SNManager getInstance()
	{
		if(instance == null)
		{
			instance = new SNManager();
		}
		
		return instance;
	}
	
	/**
	 * Handle a license key from a string
	 * @param str license key
	 * @return key license
	 */
	public License handle(String str)
	{
		// The old key format is tried first. Only a null result falls through to the newer
		// handlers.
		License license = new OldKeyHandler(SwingCommon.getConfiguration()).handle(str);
		
		if(license == null)
		{
			KeyHandler handler = null;
			// The build flag alone selects the handler for newer keys: MultiKeyHandler for
			// multi-project builds, SingleKeyHandler otherwise. Both handlers read the shared
			// configuration.
			if(BuildFlags.MULTIPROJECT)
			{
				handler = new MultiKeyHandler(SwingCommon.getConfiguration());
			}else
			{
				handler = new SingleKeyHandler(SwingCommon.getConfiguration());
			}
			
			license = handler.handle(str);
		}
		
		return license;
	}
	
	/**
	 * Handle the key from a byte array.
	 * 
	 * @return key license
	 */
	public License handle(byte[] encoded)
	{		
		// Same fallback order as the string overload: old format first, then the handler chosen by
		// the build flag.
		License license = new OldKeyHandler(SwingCommon.getConfiguration()).handle(encoded);
		
		if(license == null)
		{
			KeyHandler handler = null;
			if(BuildFlags.MULTIPROJECT)
			{
				handler = new MultiKeyHandler(SwingCommon.getConfiguration());
			}else
			{
				handler = new SingleKeyHandler(SwingCommon.getConfiguration());
			}
			
			license = handler.handle(encoded);
		}
		
		return license;
	}
		
}
