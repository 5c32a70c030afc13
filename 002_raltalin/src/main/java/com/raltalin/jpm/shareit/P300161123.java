package com.raltalin.jpm.shareit;

import com.raltalin.jpm.Common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Generates the registration key using DES.
 */
public class P300161123
{
	// our product ID
	private static final int OUR_PRODUCT_ID = 300161123;
	// exit codes:
	public static final int ERC_SUCCESS = 0;
	public static final int ERC_SUCCESS_BIN = 1;
	public static final int ERC_ERROR = 10;
	public static final int ERC_MEMORY = 11;
	public static final int ERC_FILE_IO = 12;
	public static final int ERC_BAD_ARGS = 13;
	public static final int ERC_BAD_INPUT = 14;
	public static final int ERC_EXPIRED = 15;
	public static final int ERC_INTERNAL = 16;
	public static int ExitCode = ERC_INTERNAL;
	// allowed file encoding
    private static final String expectedEncoding = "UTF8";
	public static String fileEncoding = "ISO-8859-1";	// default when the input file sets no ENCODING
	// variables
	public static int PURCHASE_ID;
	public static int PRODUCT_ID;
	public static int LANGUAGE_ID;
	public static String REG_NAME;
	public static String EMAIL;
	// temporary output variables
	public static String KeyMIMEType;
	public static String KeyDisplayFileName;
	public static byte[] KeyData;
	
	
	/**
	  * This method add parity bits so that each of the 8 bytes making up the key
	  * has an odd number of bits set to 1
	  */
	 private static byte[] addParity(byte[] b) {

		// Each output byte holds seven key bits in bits 1 to 7 and a parity bit in bit 0. Only
		// b[0] to b[6] are read, so b needs at least 7 bytes, and any bytes after those do not
		// change the key.
		byte[] ret = new byte[8];

		for (int i = 1, bytecount = 0, bitcount = 1; i <= 56; i++) {
			// Input bits are read from b[6] bit 0 up to b[0] bit 7, so the seventh input byte ends
			// up in ret[7].
			boolean test =(b[6 - (i - 1) / 8] & (0x01 << ((i - 1) % 8)) )>0;
			if (test) {
				ret[7 - (bitcount) / 8] |= ((0x01 << (bitcount % 8)) & 0xff);
				bytecount++;
			}
			// After every seven data bits, bit 0 of the current byte is set if the count of ones
			// is even. Three ones leave it clear, and four ones set it to make five. bitcount then
			// steps past that parity slot.
			if (i % 7 == 0) {
				if (bytecount % 2 == 0) {
					ret[7 - (bitcount) / 8] |= 0x01;
				}
				bitcount++;
				bytecount = 0;
			}
			bitcount++;
		}
		return ret;
	} /* private static byte[] addParity(byte[] b) */
	//
	private static void GenerateKey() throws Exception
	{
		SecretKey key = generateKey();
		byte version = getVersion();
		byte[] code = getCode();
		byte[] name = REG_NAME.getBytes("UTF-8");
		// ShareItKeyHandler reads this layout back: version, code length, code bytes, then the
		// UTF-8 name.
		byte[] r = new byte[2 + code.length + name.length];
		r[0] = version;
		// The length is stored as a signed byte, so the code must stay at 127 bytes or fewer for
		// the reader to get a valid length.
		r[1] = (byte) code.length;
		System.arraycopy(code, 0, r, 2, code.length);
		System.arraycopy(name, 0, r, 2 + code.length, name.length);
		// The decoder must use the same "DES" transformation. Its default padding rounds up to
		// whole 8-byte blocks: 2 + 13 code bytes + an 8-byte name is 23 bytes, which encrypts to
		// 24.
		KeyData = encodeKey(r, key);

		KeyMIMEType = "application/octet-stream";
	} /* private static void GenerateKey() */
	/**
	  * This method encodes the key data using DES algorithm
	  */
	private static byte[] encodeKey(byte[] data, SecretKey skey) throws Exception
	{
		Cipher ecipher;
		try
		{
			ecipher = Cipher.getInstance("DES");
			// inicia o Cipher com a chave
			ecipher.init(Cipher.ENCRYPT_MODE, skey);
		}
		catch (NoSuchPaddingException ex)
		{
			throw new Exception(ex.getMessage());
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new Exception(ex.getMessage());
		}
		catch (InvalidKeyException ex)
		{
			throw new Exception(ex.getMessage());
		}
		try
		{
			return ecipher.doFinal(data);
		}
		catch (javax.crypto.BadPaddingException ex)
		{
			throw new Exception(ex.getMessage());
		}
		catch (javax.crypto.IllegalBlockSizeException ex)
		{
			throw new Exception(ex.getMessage());
		}
	}
	// expected input file:
	// ENCODING=UTF8
	// PURCHASE_ID=123
	// PRODUCT_ID=543
	// LANGUAGE_ID=1152
	// REG_NAME=wasdwasd
	private static void ParseInputLine(String line)
	{
		int equal = line.indexOf('=');
		// empty line or no key
		if (equal < 1) return;
		String l = line.substring(0, equal);
		String r = line.substring(equal + 1);
		// encoding line
		if (l.indexOf("ENCODING") >= 0) fileEncoding = r;
		else if (l.compareTo("REG_NAME") == 0) REG_NAME = r;
		else if (l.compareTo("EMAIL") == 0) EMAIL = r;
		else if (l.compareTo("PRODUCT_ID") == 0) PRODUCT_ID = Integer.valueOf(r);
		else if (l.compareTo("PURCHASE_ID") == 0) PURCHASE_ID = Integer.valueOf(r);
		else if (l.compareTo("LANGUAGE_ID") == 0) LANGUAGE_ID = Integer.valueOf(r);
	} /* private static void ParseInputLine(String line) */
	//
	private static void ReadInput(String fname) throws Exception
	{
		String l;
		// The file is always decoded as UTF8, and the ENCODING line is only checked afterwards.
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fname), expectedEncoding));
		while ((l = br.readLine()) != null)
			ParseInputLine(l);
		br.close();
                // The value must be exactly "UTF8". Both "UTF-8" and a missing ENCODING line are
                // rejected.
                if (!fileEncoding.equals(expectedEncoding))
                {
                    ExitCode = ERC_BAD_INPUT;
                    throw new Exception("bad input encoding, expected "+expectedEncoding+" but found: " + fileEncoding);
                }
                // This counts UTF-16 chars, not bytes. A missing REG_NAME line leaves it null, and
                // this check then throws NullPointerException.
                if (REG_NAME.length() < 8)
                {
                    ExitCode = ERC_BAD_INPUT;
                    throw new Exception("REG_NAME must have at least 8 characters "+expectedEncoding+" but found: " + fileEncoding);
                }
	} /* private static void ReadInput(String fname) */
	//
	private static void WriteText(String name, String data) throws java.io.IOException
	{
		// After a successful read, fileEncoding is "UTF8". On the error path it may be an unknown
		// charset name, which throws UnsupportedEncodingException, an IOException.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(name), fileEncoding));
		bw.write(data);
		bw.flush();
	} /* private static void WriteText(String name, String data) */
	//
	private static void WriteBinary(String name, byte[] data) throws java.io.IOException
	{
		FileOutputStream fw = new FileOutputStream(name);
		fw.write(data);
		fw.flush();
	} /* private static void WriteBinary(String name, byte[] data) */
	/**
	  * Main. OnScreen function for the command line version and
	  * OffScreen (called by string) for server based systems
	  */
	public static int KeyMain(String[] AppParams)
	{
		try
		{
			try
			{
				if (AppParams.length == 3)
				{
					ReadInput(AppParams[0]);
					GenerateKey();
					// The first output holds the MIME type and the path of the binary key file,
					// separated by ':'.
					WriteText(AppParams[1], KeyMIMEType + ":" + AppParams[2]);
					WriteBinary(AppParams[2], KeyData);
					// ERC_SUCCESS_BIN rather than ERC_SUCCESS marks that the key is in the binary
					// second output.
					ExitCode = ERC_SUCCESS_BIN;
				} else
				{
					System.out.println("Usage: <input><output1><output2>");
					ExitCode = ERC_BAD_ARGS;
				}
			} catch (java.io.IOException ex)
			{
				ExitCode = ERC_FILE_IO;
				Common.logException("Error opening file:", ex);
				// The exception is rethrown so the outer handler also writes the error text into
				// the first output.
				throw ex;
			}
		} catch (Exception ex)
		{
			System.err.println("Exception: " + ex.getMessage());
			try
			{
				// ExitCode is static and keeps whatever was last set. A failure without its own
				// code reports the initial ERC_INTERNAL on the first call.
				WriteText(AppParams[1], "Error #" + ExitCode + ": " + ex.getMessage());
			} catch (java.io.IOException fex)
			{
				System.err.println("could not write error file: " + fex.getMessage());
			}
		}
		return ExitCode;
	}
	/**
	  * Called by console
	  */
	public static final void main(String[] AppParams)
	{
		System.out.println("JAVA Example Key Generator");
		int exitcode = KeyMain(AppParams);
		switch (exitcode)
		{
			case ERC_SUCCESS:
				System.out.println("ERC_SUCCESS");
			break;
			case ERC_SUCCESS_BIN:
				System.out.println("ERC_SUCCESS_BIN");
			break;
			case ERC_ERROR:
				System.out.println("ERC_ERROR");
			break;
			case ERC_MEMORY:
				System.out.println("ERC_MEMORY");
			break;
			case ERC_FILE_IO:
				System.out.println("ERC_FILE_IO");
			break;
			case ERC_BAD_ARGS:
				System.out.println("ERC_BAD_ARGS");
			break;
			case ERC_BAD_INPUT:
				System.out.println("ERC_BAD_INPUT");
			break;
			case ERC_EXPIRED:
				System.out.println("ERC_EXPIRED");
			break;
			case ERC_INTERNAL:
				System.out.println("ERC_INTERNAL");
			break;
		}
		// The process status is the KeyMain result, so callers can tell binary success (1) from
		// errors (10 and up).
		System.exit(exitcode);
	}

	// secret code embedded in the key
        private static final byte[] getCode() {
		try
		{
			// This must equal the bytes SNManager.getCode() returns when the key is read, or
			// ShareItKeyHandler rejects the key.
			return "ExampleVendor".getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			return null;
		}
	}
        // major version written to the key
        private static final byte getVersion() {
            // This must equal the first digit of the application version, which ShareItKeyHandler
            // compares against.
            return 3;
        }
        
	/**
	  * This method generates the 64-bit DES key.
	  */
	private static SecretKey generateKey()
	{
		try{
			// This uses the same literal and parity routine as ShareItKeyHandler.generateKey. The
			// two must change together or decryption fails.
			return new javax.crypto.spec.SecretKeySpec(
							addParity(
								"ExampleVendor".getBytes("UTF-8")),
							"DES"
						);
		}
		catch (UnsupportedEncodingException ex)
		{
			return null;
		}
	} /* private static SecretKey generateKey() */
	
}
