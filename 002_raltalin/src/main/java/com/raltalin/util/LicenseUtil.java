/*
 * Reads a license file as raw bytes and hands them to SNManager for checking. If SNManager returns
 * a non-null result, the bytes are stored in the configuration as the serial number and the trial
 * flag is cleared.
 */
package com.raltalin.util;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.license.SNManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 
 * License file handling.
 */
public class LicenseUtil
{
	private static byte[] readBinary(File f) throws IOException
	{
		FileInputStream fis = new FileInputStream(f);
		// The buffer is sized from available(), and a single read is expected to fill it with the
		// whole file.
		byte[] b = new byte[fis.available()];
		fis.read(b);
		fis.close();
		return b;
	}

	/**
	 * The serial held by a license file, decoded as ISO-8859-1 like the serial number stored by
	 * handleLicenseFile.
	 */
	public static String getSerial(File f) throws IOException
	{
		return new String(readBinary(f), "ISO-8859-1");
	}

	public static boolean handleLicenseFile(File f) throws IOException
	{
		LOGGER.getLogger().info("Handling license file");
		byte[] licenseKey = readBinary(f);
		LOGGER.getLogger().info("Serial read: " + licenseKey.length + " bytes");
		if (SNManager.getInstance().handle(licenseKey) != null)
		{
			// ISO-8859-1 maps each byte to exactly one char, so getSerial on the same file yields
			// this same string.
			SwingCommon.getConfiguration().setValue(ConfigurationSetting.SERIAL_NUMBER,new String(licenseKey,"ISO-8859-1"));
			BuildFlags.TRIAL = false;
			return true;
		}
		else
		{
			return false;
		}
	}
}
