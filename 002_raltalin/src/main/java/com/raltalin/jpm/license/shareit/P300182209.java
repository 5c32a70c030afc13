/*
 * Converts a name=value order file into a DES-encrypted license blob plus a text file that points
 * to it, and returns a numeric status. KeyMain calls ReadInput, which fills shared static fields
 * through ParseInputLine and then checks the declared encoding, product ID, name length and
 * quantity. GenerateKey then packs those fields into a length-prefixed buffer and encrypts it
 * under a key built by addParity. State lives in static fields, so the call order is fixed, and
 * the encoding read from the input also controls how the text outputs are written.
 */
package com.raltalin.jpm.license.shareit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class P300182209 {
	
	private static final String MULTI_PRODUCT_ID_1 = "300182209";
	private static final String MULTI_PRODUCT_ID_2 = "300249571";
	private static final String MULTI_PRODUCT_ID_3 = "300323570";
	
	private static final String SINGLE_PRODUCT_ID_1 = "300161123";
	private static final String SINGLE_PRODUCT_ID_2 = "300249572";
	
	private static final String RESOURCE_PRODUCT_ID = "300415101";
	private static final String STAKEHOLDER_PRODUCT_ID = "300415100";
	private static final String SERVER_PRODUCT_ID = "300415099";

	private static final String COMPANY_NAME = "NorthwindLabs";

	// ---------- global definitions -----------

	public static final int ERC_SUCCESS = 0;
	public static final int ERC_SUCCESS_BIN = 1; // wrote to binary file
	public static final int ERC_ERROR = 10;
	public static final int ERC_MEMORY = 11;
	public static final int ERC_FILE_IO = 12;
	public static final int ERC_BAD_ARGS = 13;
	public static final int ERC_BAD_INPUT = 14;
	public static final int ERC_EXPIRED = 15;
	public static final int ERC_INTERNAL = 16;

	/**
	 * Starts as ERC_INTERNAL, so an unclassified failure returns 16, such as a
	 * NumberFormatException from a non-numeric QUANTITY, RUNNING_NO or LANGUAGE_ID.
	 */
	public static int ExitCode = ERC_INTERNAL;

	private static final String expectedEncoding = "UTF8";
	/**
	 * An ENCODING line in the input overwrites this value. Input without that line keeps
	 * ISO-8859-1 and is rejected by ReadInput, so the line is required in practice. WriteText uses
	 * whatever value is current.
	 */
	public static String fileEncoding = "ISO-8859-1";
	public static String PURCHASE_ID;
	public static String PRODUCT_ID;
	public static String PURCHASE_DATE;
	public static int QUANTITY;
	/**
	 * Appended to PURCHASE_ID to form the purchase field of the license. It stays 0 if the input
	 * has no RUNNING_NO line.
	 */
	public static int RUNNING_NO;
	public static int LANGUAGE_ID;
	/* from clear text input */
	public static String REG_NAME;
	public static String EMAIL;

	// ---------- Key generation-----------

	public static String KeyMIMEType;
	public static String KeyDisplayFileName;
	public static byte [] KeyData;

	// add parity bits as needed for DES
	private static byte[] addParity(byte[] bytes) {
		// Spreads 56 bits, taken from the first seven bytes read big-endian with the lowest bit
		// first, over eight bytes with seven data bits each in bits 1..7. Bit 0 of each byte is
		// set when needed to make that byte's count of ones odd. keyBit starts at 1 and skips one
		// position after every seventh bit, so bits 0..6 fill desKey[7] and bits 7..13 fill
		// desKey[6].
		int i, keyBit = 1, parityBits = 0;
		byte[] desKey = new byte[8];
		for (i = 0; i < 56;){
			boolean keyByte = (bytes[6-i / 8] & (1 << i % 8)) > 0;
			if (keyByte){
				desKey[7-keyBit / 8] |= (1 << (keyBit % 8)) & 0xff;
				parityBits++;
			}// end of if
			// keyBit still points into the byte just filled, so the parity bit lands in its bit 0.
			// The extra increment then skips bit 0 of the next byte.
			if ((i + 1) % 7 == 0){
				// add parity bit as needed
				if (parityBits % 2 == 0)
					desKey[7-keyBit / 8] |= 1;
				keyBit++;
				parityBits = 0;
			} // end of if
			keyBit++;
			i++;
		}// end of for	
		return desKey;
	} // end of addParity function

	private static void GenerateKey() throws Exception {
		
		// Built from the constant getCode bytes alone, so every license this class produces shares
		// the key.
		SecretKey key = new SecretKeySpec(addParity(getCode()), "DES");
		byte [] plain;

		byte[] version = getVersion();
		byte[] code = getCode();
		byte[] reg_name = REG_NAME.getBytes("UTF-8");
		byte[] prod_id = PRODUCT_ID.getBytes("UTF-8");
		// For example, PURCHASE_ID "ABC" with RUNNING_NO 2 gives "ABC2".
		byte[] purch_id = (PURCHASE_ID + RUNNING_NO).getBytes("UTF-8");

		byte[] purch_date = PURCHASE_DATE.getBytes("UTF-8");
		byte[] quant = String.valueOf(QUANTITY).getBytes("UTF-8");
		// Seven one-byte length prefixes come first, then the fields in the same order. For
		// example, REG_NAME "Jo Smith" gives plain[2]=8, and QUANTITY 10 gives plain[6]=2.
		plain = new byte[7 + version.length + code.length + reg_name.length + 
		                  prod_id.length + purch_id.length + purch_date.length + quant.length];
		// number of bytes for each entry
		plain[0] = (byte) version.length;
		plain[1] = (byte) code.length;
		plain[2] = (byte) reg_name.length;
		plain[3] = (byte) prod_id.length;
		plain[4] = (byte) purch_id.length;
		plain[5] = (byte) purch_date.length;
		plain[6] = (byte) quant.length;
		int offset = 7;
		System.arraycopy(version, 0, plain, offset, version.length);
		offset += version.length;
		System.arraycopy(code, 0, plain, offset, code.length);
		offset += code.length;
		System.arraycopy(reg_name, 0, plain, offset, reg_name.length);
		offset += reg_name.length;
		System.arraycopy(prod_id, 0, plain, offset, prod_id.length);
		offset += prod_id.length;
		System.arraycopy(purch_id, 0, plain, offset, purch_id.length);
		offset += purch_id.length;
		System.arraycopy(purch_date, 0, plain, offset, purch_date.length);
		offset += purch_date.length;
		System.arraycopy(quant, 0, plain, offset, quant.length);

		// The padded ciphertext is always a multiple of 8 bytes long.
		KeyData = encodeKey (plain, key);
		KeyMIMEType = "application/octet-stream";
	} // end of GenerateKey function

	/**
	 * "DES" resolves to ECB with PKCS5 padding in the standard JDK provider, so a 40-byte buffer
	 * encrypts to 48 bytes. Checked crypto exceptions are rethrown as plain Exceptions carrying
	 * only their message, which KeyMain reports.
	 */
	private static byte [] encodeKey (byte [] data, SecretKey key) throws Exception {
		Cipher cipher;
		try {
			cipher = Cipher.getInstance ("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} 
		catch (NoSuchPaddingException e) {
			throw new Exception (e.getMessage());
		}
		catch (NoSuchAlgorithmException e) {
			throw new Exception (e.getMessage());
		}
		catch (InvalidKeyException e) {
			throw new Exception (e.getMessage());
		}

		byte[] result;
		try {
			result = cipher.doFinal(data);
		}
		catch (BadPaddingException e) {
			throw new Exception (e.getMessage());
		}
		catch (IllegalBlockSizeException e) {
			throw new Exception (e.getMessage());
		}

		return result;
	} // end of encodeKey function

	private static void ParseInputLine (String s) throws Exception {
		String name, value;

		// The value keeps everything after the first '=', unknown names are ignored, and later
		// lines overwrite earlier ones.
		int equal = s.indexOf('=');
		if (equal == 0)
			return;
		name = s.substring (0, equal);
		value = s.substring (equal+1);

		// Matches any name that contains ENCODING, so both ENCODING=UTF8 and FILE_ENCODING=UTF8
		// set fileEncoding. The early return skips the named fields below.
		if (name.indexOf("ENCODING") >= 0)
        {
			fileEncoding = value;
            return;
        }
    	else if (name.compareTo ("REG_NAME") == 0)
    		REG_NAME = value;
    	else if (name.compareTo ("EMAIL") == 0)
    		EMAIL = value;
    	else if (name.compareTo ("PRODUCT_ID") == 0)
    		PRODUCT_ID = value;
    	else if (name.compareTo ("PURCHASE_ID") == 0)
    		PURCHASE_ID = value;
    	else if (name.compareTo ("LANGUAGE_ID") == 0)
    		LANGUAGE_ID = Integer.valueOf(value).intValue ();
		else if (name.compareTo ("PURCHASE_DATE") == 0)
		{
	        // The supplied value is ignored and the current time in milliseconds is used instead,
	        // so PURCHASE_DATE is set only when a PURCHASE_DATE line is present.
	        Date date = new Date();
	        PURCHASE_DATE = date.getTime() + "";
		}
    	else if (name.compareTo ("QUANTITY") == 0)
    		QUANTITY = Integer.valueOf(value).intValue ();
        else if (name.compareTo ("RUNNING_NO") == 0)
            RUNNING_NO = Integer.valueOf(value).intValue ();

	} // end of ParseInputLine

	/**
	 * The input is decoded as UTF8 whatever the file declares, and the declared encoding is
	 * checked only after every line has been read.
	 */
	private static void ReadInput (String FileName) throws Exception {
		String input;

		BufferedReader r = new BufferedReader(
				new InputStreamReader(new FileInputStream(FileName), expectedEncoding)
				);

		while ((input = r.readLine()) != null)
			ParseInputLine (input);
		r.close();

		// The comparison is exact, so "UTF-8" or "utf8" is rejected with ERC_BAD_INPUT even though
		// Java would accept either name.
		if (!fileEncoding.equals(expectedEncoding))
        {
            ExitCode = ERC_BAD_INPUT;
            throw new Exception("bad input encoding, expected " + expectedEncoding + " but found: " + fileEncoding);
        }
		
		// Maps the numeric IDs onto five category names. Any other ID sets ERC_BAD_INPUT before a
		// key is generated.
		if (PRODUCT_ID.equals(MULTI_PRODUCT_ID_1) ||
				PRODUCT_ID.equals(MULTI_PRODUCT_ID_2) || 
				PRODUCT_ID.equals(MULTI_PRODUCT_ID_3))
			PRODUCT_ID = "multi";
		else if (PRODUCT_ID.equals(SINGLE_PRODUCT_ID_1) ||
				PRODUCT_ID.equals(SINGLE_PRODUCT_ID_2)) 
			PRODUCT_ID = "single";
		else if (PRODUCT_ID.equals(SERVER_PRODUCT_ID))
			PRODUCT_ID = "server";
		else if (PRODUCT_ID.equals(STAKEHOLDER_PRODUCT_ID))
			PRODUCT_ID = "stakeholder";
		else if (PRODUCT_ID.equals(RESOURCE_PRODUCT_ID))
			PRODUCT_ID = "resource";	
		else {
			ExitCode = ERC_BAD_INPUT;
			throw new Exception ("Bad product ID: " + PRODUCT_ID);
		} // end of else
		
		// Counts UTF-16 characters: "Jo Smith" has exactly 8 and passes, while "Jo Smit" fails.
		if (REG_NAME.length() < 8) {
			ExitCode = ERC_BAD_INPUT;
			throw new Exception ("REG_NAME must have at least 8 characters " + expectedEncoding + " but found: " + fileEncoding);
		}
		
		if (QUANTITY < 1) {
			ExitCode = ERC_BAD_INPUT;
			throw new Exception ("Please buy at least one license. You bought: " + QUANTITY + " licenses.");
		}
	} // end of ReadInput

	/**
	 * Uses the current fileEncoding, which is "UTF8" after a successful ReadInput. The target file
	 * is replaced.
	 */
	private static void WriteText (String FileName, String text) throws IOException
	{	BufferedWriter w = new BufferedWriter (
			new OutputStreamWriter (new FileOutputStream(FileName), fileEncoding));	
	w.write (text);
	w.flush ();	
	} // end of WriteText

	/**
	 * Writes the encrypted bytes unchanged, replacing any existing file.
	 */
	private static void WriteBinary (String FileName, byte [] data) throws IOException
	{	FileOutputStream w = new FileOutputStream(FileName);	
	w.write (data);
	w.flush ();	
	} // end of writeBinary

	// generic entry point for key generation
	public static int KeyMain (String [] args)
	{
		// Takes exactly three arguments: the input, the text output and the binary output. On
		// success the text file receives "application/octet-stream:" plus the binary path, and 1
		// is returned. I/O failures are marked ERC_FILE_IO and rethrown. The outer catch writes
		// "Error #<code>: <message>" to args[1], so that file holds either the pointer line or the
		// error.
		try {
			try {
				if (args.length == 3) {
					ReadInput (args [0]);
					GenerateKey();
					WriteText (args [1], KeyMIMEType + ":" + args [2]);
					WriteBinary (args [2], KeyData);
					ExitCode = ERC_SUCCESS_BIN;
				} else {
					// A wrong argument count returns 13 without writing any file.
					System.out.println ("Usage: <input><output1><output2>");
					ExitCode = ERC_BAD_ARGS;
				} // end of else
			} 
			catch (IOException ie){ 
				ExitCode = ERC_FILE_IO;
				throw ie;
			} 
		}
		catch (Exception e){
			System.err.println (("Exception: " + e.getMessage()));

			try {
				WriteText (args[1], "Error #" + ExitCode + ": " + e.getMessage());
			} 
			catch (IOException ie) {
				System.err.println (("could not write error file: " + ie.getMessage()));
			} // end of catch	
		} // end of catch

		return ExitCode;
	} // end of keyMain function

	/**
	 * Punto de entrada para JAVA
	 * @param args parametros de entrada
	 */
	public final static void main (String[] args)
	{
		// Prints the code's symbolic name and exits with the code itself, so success exits with 1.
		System.out.println ("JAVA Example Key Generator");
		int erc = KeyMain (args);
		switch (erc)
		{
		case ERC_SUCCESS:     System.out.println ("ERC_SUCCESS");     break;
		case ERC_SUCCESS_BIN: System.out.println ("ERC_SUCCESS_BIN"); break;
		case ERC_ERROR:       System.out.println ("ERC_ERROR");       break;
		case ERC_MEMORY:      System.out.println ("ERC_MEMORY");      break;
		case ERC_FILE_IO:     System.out.println ("ERC_FILE_IO");     break;
		case ERC_BAD_ARGS:    System.out.println ("ERC_BAD_ARGS");    break;
		case ERC_BAD_INPUT:   System.out.println ("ERC_BAD_INPUT");   break;
		case ERC_EXPIRED:     System.out.println ("ERC_EXPIRED");     break;
		case ERC_INTERNAL:    System.out.println ("ERC_INTERNAL");    break;
		} // end of switch
		System.exit(erc);
	} // end of main

	/**
	 * Java always provides UTF-8, so this does not return null in practice. The bytes feed both
	 * the key and a license field.
	 */
	private final static byte[] getCode() {
		try {
			return COMPANY_NAME.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	/**
	 * Its byte length is stored as the first prefix byte of the license.
	 */
	private final static byte[] getVersion() {
		try {
			return "1.0.0".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

}
