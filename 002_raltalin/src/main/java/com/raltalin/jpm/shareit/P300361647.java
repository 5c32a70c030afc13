package com.raltalin.jpm.shareit;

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

/**
 * <pre>
 * This is the Java version of the key creation program.
 * It takes three filenames on the command line:
 * The first is the input file. This is read and parsed.
 * It is responsible for extracting owner and purchasing data.
 * The second is the text output file. It receives the MIME type
 * and the name of the key file, or the error information.
 * The third is the binary output file, which receives the encrypted key.
 * 
 * Input file lines have the form NAME=VALUE, for example:
 * 
 * REG_NAME=Sample User
 * FIRSTNAME=Sample
 * LASTNAME=User
 * EMAIL=user@mail.example
 * PURCHASE_ID=XXXXXXX
 * QUANTITY=6
 * LANGUAGE_ID=004
 * 
 * A name containing ENCODING sets the encoding of the text output file.
 * </pre>
 */
public class P300361647 {
	
	public static final int ERC_SUCCESS = 0;
	public static final int ERC_SUCCESS_BIN = 1;
	public static final int ERC_ERROR = 10;
	public static final int ERC_MEMORY = 11;
	public static final int ERC_FILE_IO = 12;
	public static final int ERC_BAD_ARGS = 13;
	public static final int ERC_BAD_INPUT = 14;
	public static final int ERC_EXPIRED = 15;
	public static final int ERC_INTERNAL = 16;
	
	/**
	 * Starts as ERC_INTERNAL, so any failure that sets no other code, such as a bad number or a
	 * missing REG_NAME, reports ERC_INTERNAL.
	 */
	public static int ExitCode = ERC_INTERNAL;
	
	/**
	 * Java's alias for UTF-8; it is used only to read the input file.
	 */
	private static final String expectedEncoding = "UTF8"; // used to read file
	/**
	 * An input line whose name contains ENCODING replaces this; it applies to the text output,
	 * error messages included.
	 */
	public static String fileEncoding = "ISO-8859-1"; // used to write file
	
	public static String PURCHASE_ID;
	public static String PRODUCT_ID;
	public static String PURCHASE_DATE; /* in milliseconds since the epoch */
	public static int QUANTITY;
	public static int LANGUAGE_ID;
	public static String REG_NAME;
	public static String FIRSTNAME;
	public static String LASTNAME;
	public static String EMAIL;
	public static String KeyMIMEType;
	public static String KeyDisplayFileName;
	public static byte[] KeyData;
	
	/**
	 * Spreads the 56 bits of the first 7 input bytes over an 8 byte DES key,
	 * adding a parity bit after every 7 bits.
	 */
    private static byte[] addParity(byte[] in) {
        byte[] result = new byte[8];
        int b, p = 0;

        // Produces the same result as OldShareItKeyHandler.addParity; both must stay identical or
        // the two DES keys differ.
        for (int i = 0, k = 1; i < 7 * 8; i++, k++) {
            b = ((in[6 - i / 8] & (1 << (i % 8)))>0?1:0); 
              
            if (b != 0) {
                result[7 - k / 8] |= (1 << (k % 8)) & 0xff;
                p++;
            }

            if ((i + 1) % 7 == 0) {
                p %= 2;
                if (p == 0)
                    result[7 - k / 8] |= 1;
                k++; // skip the parity bit
                p = 0;
            }
        }

        return result;
    }
    
    private static SecretKey generateKey() {
    	try {   
    		byte[] saltBytes = "MOOSProjectViewer".getBytes("UTF-8");
    		return new SecretKeySpec(addParity(saltBytes), "DES");
    	} catch (UnsupportedEncodingException e) {
    		return null;
    	}
    }
	
	/**
	 * Packs version, code, registration name, product id, purchase id, purchase date
	 * and quantity behind a 7 byte header of their lengths and encrypts them with DES.
	 */
	private static void GenerateKey() throws Exception {
		// Generate symmetric key
		SecretKey secretKey = generateKey();
		
		// Generate data to be encrypted
		byte[] versionBytes = getVersion();
		byte[] codeBytes = getCode();
		byte[] regNameBytes = REG_NAME.getBytes("UTF-8");
		byte[] productIdBytes = PRODUCT_ID.getBytes("UTF-8");
		byte[] purchaseIdBytes = PURCHASE_ID.getBytes("UTF-8");
		byte[] purchaseDateBytes = PURCHASE_DATE.getBytes("UTF-8");
		byte[] quantityBytes = String.valueOf(QUANTITY).getBytes("UTF-8");
		
		// Seven one-byte lengths come first, in the same order as the fields that follow. With
		// version "1.0.0", code "MOOS" and REG_NAME "Sample User" the header starts 5, 4, 11.
		byte[] data = new byte[7 + versionBytes.length + codeBytes.length + regNameBytes.length + 
			productIdBytes.length + purchaseIdBytes.length + purchaseDateBytes.length + quantityBytes.length];
		// Each length is cast to one byte, so a field over 255 bytes wraps; 300 is stored as 44.
		data[0] = (byte) versionBytes.length;
		data[1] = (byte) codeBytes.length;
		data[2] = (byte) regNameBytes.length;
		data[3] = (byte) productIdBytes.length;
		data[4] = (byte) purchaseIdBytes.length;
		data[5] = (byte) purchaseDateBytes.length;
		data[6] = (byte) quantityBytes.length;
		
		int index = 7;
		System.arraycopy(versionBytes, 0, data, index, versionBytes.length);
		index += versionBytes.length;
		System.arraycopy(codeBytes, 0, data, index, codeBytes.length);
		index += codeBytes.length;
		System.arraycopy(regNameBytes, 0, data, index, regNameBytes.length);
		index += regNameBytes.length;
		System.arraycopy(productIdBytes, 0, data, index, productIdBytes.length);
		index += productIdBytes.length;
		System.arraycopy(purchaseIdBytes, 0, data, index, purchaseIdBytes.length);
		index += purchaseIdBytes.length;
		System.arraycopy(purchaseDateBytes, 0, data, index, purchaseDateBytes.length);
		index += purchaseDateBytes.length;
		System.arraycopy(quantityBytes, 0, data, index, quantityBytes.length);
		
		KeyData = encodeKey(data, secretKey);
		KeyMIMEType = "application/octet-stream";
	}
	
	private static byte[] encodeKey(byte[] data, SecretKey secretKey) throws Exception {
        // create the encryption cipher
        Cipher ecipher;
        try {
        	// With the standard provider, "DES" means ECB with PKCS5 padding, so the output is the
        	// input rounded up to the next multiple of 8 bytes; 40 bytes become 48.
        	ecipher = Cipher.getInstance("DES");
        	ecipher.init(Cipher.ENCRYPT_MODE, secretKey);
        }catch (NoSuchPaddingException e) {
			// Only the message survives; the original exception type and stack trace are dropped.
			throw new Exception(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new Exception(e.getMessage());
		} catch (InvalidKeyException e) {
			throw new Exception(e.getMessage());
		}
		
		try {
			return ecipher.doFinal(data);
		} catch (BadPaddingException e) {
			throw new Exception(e.getMessage());
		} catch (IllegalBlockSizeException e) {
			throw new Exception(e.getMessage());
		}
	}
	
	private static void ParseInputLine(String inLine) 
	{
		String name;
		String value;
		int pos = inLine.indexOf('=');
		// Skips lines without '=' or with an empty name. The value is everything after the first
		// '=', so it may itself contain '='.
		if (pos <= 0)
		{
			// no name given or no '=' at all
			return;
		}
		name = inLine.substring(0, pos);
		value = inLine.substring(pos + 1);
		
		// Substring match checked first, so any name containing ENCODING sets the encoding even if
		// it also contains another field name.
		if (name.indexOf("ENCODING") >= 0)
		{
			fileEncoding = value;
		}
		else if (name.compareTo("REG_NAME") == 0)
		{
			REG_NAME = value;
		}
		else if (name.compareTo("FIRSTNAME") == 0)
		{
			FIRSTNAME = value;
		}
		else if (name.compareTo("LASTNAME") == 0)
		{
			LASTNAME = value;
		}
		else if (name.compareTo("EMAIL") == 0)
		{
			EMAIL = value;
		}
		else if (name.compareTo("PURCHASE_ID") == 0)
		{
			PURCHASE_ID = value;
		}
		else if (name.compareTo("LANGUAGE_ID") == 0)
		{
			// A non-numeric value throws NumberFormatException, which ends the run with ExitCode
			// unchanged.
			LANGUAGE_ID = Integer.valueOf(value);
		}
		else if (name.compareTo("QUANTITY") == 0)
		{
			QUANTITY = Integer.valueOf(value);
		}
	}
	
	private static void ReadInput(String inFilename) throws Exception 
	{
		String inLine = "";
		BufferedReader inFile = new BufferedReader(new InputStreamReader(new FileInputStream(inFilename), expectedEncoding));
		
		while ((inLine = inFile.readLine()) != null)
		{
			ParseInputLine(inLine);
		}
		inFile.close();
		
		// Set after parsing, so the input file cannot supply the purchase date or product id.
		PURCHASE_DATE = (new Date()).getTime() + "";
		PRODUCT_ID = "moos";
		
		// QUANTITY stays 0 when the input has no QUANTITY line, which fails here.
		if (QUANTITY < 1)
		{
			ExitCode = ERC_BAD_INPUT;
			throw new Exception(
					"Please buy at least one license. You bought: " + QUANTITY + 
					" licenses.");
		}
		
		// Counts chars, not bytes. If no REG_NAME line was read, this throws NullPointerException.
		if (REG_NAME.length() < 8)
		{
			ExitCode = ERC_BAD_INPUT;
			throw new Exception( 
					"REG_NAME must have at least 8 characters " + expectedEncoding + 
					" but found: " + fileEncoding);
		}
	}
	
	private static void WriteText(String outFilename, String outText) 
		throws IOException
	{
		BufferedWriter outFile = new BufferedWriter(new OutputStreamWriter(new
				FileOutputStream(outFilename), fileEncoding));
		outFile.write(outText);
		outFile.flush();
	}
	
	private static void WriteBinary(String outFilename, byte[] outBinary) 
		throws IOException
	{
		FileOutputStream outFile = new FileOutputStream(outFilename);
		outFile.write(outBinary);
		outFile.flush();
	}
	
	/**
	 * Runs the key generation, setting ExitCode as a side effect.
	 * @return a value in [ERC_SUCCESS, ERC_INTERNAL]
	 */
	public static int KeyMain(String[] args) 
	{
		try {
			try {
				if (args.length == 3)
				{
					ReadInput(args[0]);
					GenerateKey();
					// Written before the binary file; if the binary write then fails, the error
					// handler overwrites this file with the error text.
					WriteText(args[1], KeyMIMEType + ":" + args[2]);
					WriteBinary(args[2], KeyData);
					ExitCode = ERC_SUCCESS_BIN;
				}
				else
				{
					System.out.println("Usage: <input><output1><output2>");
					ExitCode = ERC_BAD_ARGS;
				}
			}
			catch (IOException e) {
				// Marks file errors, then rethrows so the outer handler still writes the error
				// file.
				ExitCode = ERC_FILE_IO;
				throw e;
			}
		}
		catch (Exception e) {
			System.err.println("Exception: " + e.getMessage());
			try {
				// Produces lines like "Error #14: Please buy at least one license. You bought: 0
				// licenses."
				WriteText(args[1], "Error #" + ExitCode + ": " + e.getMessage());
			} catch (IOException e2) {
				System.err.println("could not write error file: " + 
						e2.getMessage());
			}
		}
		return ExitCode;
	}
	
	public static final void main(String[] args)
	{
		System.out.println("JAVA Example Key Generator");
		int code = KeyMain(args);
		switch (code)
		{
		case ERC_SUCCESS: System.out.println("ERC_SUCCESS"); break;
		case ERC_SUCCESS_BIN: System.out.println("ERC_SUCCESS_BIN"); break;
		case ERC_ERROR: System.out.println("ERC_ERROR"); break;
		case ERC_MEMORY: System.out.println("ERC_MEMORY"); break;
		case ERC_FILE_IO: System.out.println("ERC_FILE_IO"); break;
		case ERC_BAD_ARGS: System.out.println("ERC_BAD_ARGS"); break;
		case ERC_BAD_INPUT: System.out.println("ERC_BAD_INPUT"); break;
		case ERC_EXPIRED: System.out.println("ERC_EXPIRED"); break;
		case ERC_INTERNAL: System.out.println("ERC_INTERNAL"); break;
		}
		// The returned code becomes the process exit status.
		System.exit(code);
	}
	
	/**
	 * Must stay equal to SNManager.getCode, which the key handler compares against.
	 */
	private static final byte[] getCode(){
		try {   
    	    return "MOOS".getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	private static final byte[] getVersion(){
		try {   
    	    return "1.0.0".getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
