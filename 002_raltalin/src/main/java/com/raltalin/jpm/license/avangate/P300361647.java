/*
 * Command-line key generator that reads a key=value order file, packs the order into the
 * header-plus-fields layout that MOOSKeyHandler parses, DES-encrypts it and writes two output
 * files. Public static fields carry the request and the result between steps, so KeyMain must call
 * ReadInput, then GenerateKey, then the two writes, in that order. ExitCode records the outcome
 * and main passes it to System.exit. The DES key comes from a fixed text run through addParity.
 */
package com.raltalin.jpm.license.avangate;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class P300361647
{

	// integer extended errors
	public final static int ERC_SUCCESS = 0;
	public final static int ERC_SUCCESS_BIN = 1;
	public final static int ERC_ERROR = 10;
	public final static int ERC_MEMORY = 11;
	public final static int ERC_FILE_IO = 12;
	public final static int ERC_BAD_ARGS = 13;
	public final static int ERC_BAD_INPUT = 14;
	public final static int ERC_EXPIRED = 15;
	public final static int ERC_INTERNAL = 16;
	/**
	 * Stays ERC_INTERNAL when a non-I/O exception other than the quantity check escapes, e.g. a
	 * missing COMPANY line or a non-numeric QUANTITY.
	 */
	public static int ExitCode = ERC_INTERNAL;

	// Request
	public static String PURCHASE_ID;

	public static String PRODUCT_ID;

	public static String PURCHASE_DATE;

	public static int QUANTITY;

	public static int LANGUAGE_ID;

	public static String REG_NAME;

	private final static String expectedEncoding = "UTF8";

	public static String FIRSTNAME;

	public static String LASTNAME;

	public static String COMPANY;

	public static String EMAIL;

	// Output
	public static String KeyMIMEType;

	public static String KeyDisplayFileName;

	/**
	 * Encrypted serial set by GenerateKey and written by WriteBinary.
	 */
	public static byte[] KeyData;

	// file encoding
	public static String fileEncoding = expectedEncoding;

    /**
     * Reads the low bits of in[6] upward through in[0], 56 bits in all, and puts seven of them
     * into bits 1 to 7 of each output byte, filling result[7] first. Bit 0 of each byte is then
     * set when its seven data bits hold an even number of ones, giving every byte odd parity as
     * DES expects. For example, three ones in the first seven bits leave bit 0 of result[7] clear.
     */
    private static byte[] addParity(byte[] in) {
        byte[] result = new byte[8];
        int resultIx = 1;
        for (int i = 0, bitCount = 0; i < 56; i++, resultIx++) {
            boolean bit = ( (in[6 - i / 8] & (1 << i % 8)) > 0);
            if (bit) {
                result[7 - resultIx / 8] |= ( (1 << (resultIx % 8))) & 0xFF;
                bitCount++;
            }
            if ( (i + 1) % 7 == 0) {
                if (bitCount % 2 == 0) {
                    result[7 - resultIx / 8] |= 1;
                }
                resultIx++;
                bitCount = 0;
            }
        }
        return result;
    }
    
	private static void GenerateKey() throws Exception {
		SecretKey key = generateKey();
		byte[] version = getVersion();
		byte[] code = getCode();
		byte[] user = P300361647.REG_NAME.getBytes("UTF-8");
		byte[] productId = P300361647.PRODUCT_ID.getBytes("UTF-8");
		byte[] licenseId = P300361647.PURCHASE_ID.getBytes("UTF-8");
		byte[] purchaseDate = P300361647.PURCHASE_DATE.getBytes("UTF-8");
		byte[] quantity = String.valueOf(P300361647.QUANTITY).getBytes("UTF-8");
		
		// Example: version 5 bytes, code 4, a 7-byte name, product 4, purchase id 5, date 19 and
		// quantity 1 give 7 + 45 = 52 bytes.
		byte[] serialNumber = new byte[7 + version.length + code.length + user.length + productId.length + licenseId.length + purchaseDate.length + quantity.length];
		// Each length is cast to a byte, and MOOSKeyHandler reads the header back as signed bytes,
		// so only field lengths up to 127 survive the round trip.
		serialNumber[0] = (byte) version.length;
		serialNumber[1] = (byte) code.length;
		serialNumber[2] = (byte) user.length;
		serialNumber[3] = (byte) productId.length;
		serialNumber[4] = (byte) licenseId.length;
		serialNumber[5] = (byte) purchaseDate.length;
		serialNumber[6] = (byte) quantity.length;
		
		int index = 7;
		System.arraycopy(version,0,serialNumber,index, version.length);
		index += version.length;
		System.arraycopy(code,0,serialNumber,index, code.length);
		index += code.length;
		System.arraycopy(user,0,serialNumber, index, user.length);
		index += user.length;
		System.arraycopy(productId,0,serialNumber, index, productId.length);
		index += productId.length;
		System.arraycopy(licenseId, 0, serialNumber, index, licenseId.length);
		index += licenseId.length;
		System.arraycopy(purchaseDate,0,serialNumber, index, purchaseDate.length);
		index += purchaseDate.length;
		System.arraycopy(quantity, 0, serialNumber, index, quantity.length);
		
		KeyData = encodeKey(serialNumber, key);
		
		KeyMIMEType = "application/octet-stream";
	}
	
	/**
	 * Only the first seven bytes of the text reach addParity. The null branch cannot run, since
	 * every Java platform supports UTF-8.
	 */
	private static SecretKey generateKey() {
		try {
			byte[] keyBytes = "MOOSProjectViewer".getBytes("UTF-8");
			SecretKey key = new SecretKeySpec(addParity(keyBytes), "DES");
			return key;
		}
		catch (UnsupportedEncodingException uee) {
			return null;
		}
	}
	
	private static byte[] encodeKey(byte[] code, SecretKey key) throws Exception {
		Cipher ecipher;
		try {
			// The transformation names only the algorithm, so mode and padding are the provider's
			// defaults, and the decrypting side must resolve to the same ones.
			ecipher = Cipher.getInstance("DES");
			ecipher.init(Cipher.ENCRYPT_MODE, key);
		} 
		catch (NoSuchPaddingException e) {
			// Each checked crypto exception is rethrown as a plain Exception carrying only its
			// message, without the original type or cause.
			throw new Exception(e.getMessage());
		}
		catch (NoSuchAlgorithmException e) {
			throw new Exception(e.getMessage());
		}
		catch (InvalidKeyException e) {
			throw new Exception(e.getMessage());
		}
		
		try {
			byte[] newCode = ecipher.doFinal(code);
			return newCode;
		}
		catch (BadPaddingException e) {
			throw new Exception(e.getMessage());
		}
		catch (IllegalBlockSizeException e) {
			throw new Exception(e.getMessage());	
		}
	}
	
	private static final byte[] getCode() {
		try {
			return "MOOS".getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException uee) {
			return null;
		}
	}
	
	private static final byte[] getVersion() {
		try {
			return "1.0.0".getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException uee) {
			return null;
		}
	}
	
	
	/**
	 * Splits at the first '=', so a value may itself contain '='. A line with no '=' or an empty
	 * key is skipped. Keys match exactly and case-sensitively, and a repeated key overwrites the
	 * earlier value.
	 */
	private static void ParseInputLine(String line) throws Exception    {
		int p = line.indexOf('=');
		if (p <= 0)
			return      ;           // ignore empty lines and lines without a key
		String key = line.substring(0, p);
		String value = line.substring(p+1);
		
		if (key.compareTo("COMPANY") == 0)  {
			COMPANY = value;
		}
		else if (key.compareTo("FIRSTNAME") == 0)       {
			FIRSTNAME = value;
		}
		else if (key.compareTo("LASTNAME") == 0)        {
			LASTNAME = value;
		}
		else if (key.compareTo("EMAIL") == 0)   {
			EMAIL = value;
		}
		else if (key.compareTo("PID") == 0)     {
			// ReadInput later overwrites this with a fixed product id.
			PRODUCT_ID = value;
		}
		else if (key.compareTo("REFNO") == 0)   {
			PURCHASE_ID = value;
		}
		else if (key.compareTo("LANG") == 0)    {
		}
		else if (key.compareTo("QUANTITY") == 0)        {
			// A non-numeric value throws NumberFormatException, which stops ReadInput.
			QUANTITY = Integer.valueOf(value).intValue();
		}
		else
			;       // ignore unknown tags
	}

	// read & decode the input file
	// - fill REG_NAME, PRODUCT_ID, PURCHASE_ID
	// - ignore PURCHASE_DATE
	// - calculate PURCHASE_DATE (current date in dd/MM/yyyy hh:mm:ss format)
	private static void ReadInput(   String pathname) throws Exception {
		BufferedReader fin;
		// All lines are parsed first; the derived fields below then override or combine what was
		// read.
		fin = new BufferedReader ( new InputStreamReader( new FileInputStream( pathname ), expectedEncoding ) );
		String  s;
		while( (s = fin.readLine()) != null )   {
			ParseInputLine(s);
		}
		fin.close();
		
		// Set purchase date
		Date date = new Date();
		DateFormat df = new SimpleDateFormat( "dd/MM/yyyy hh:mm:ss" );
		PURCHASE_DATE = df.format( date );
		
		// SET project viewer info
		PRODUCT_ID = "moos";
		REG_NAME = FIRSTNAME + " " + LASTNAME;
		// A non-empty COMPANY replaces the first and last name. COMPANY must appear in the file,
		// since a null here throws NullPointerException. A missing FIRSTNAME or LASTNAME is
		// concatenated as the text "null".
		if (!COMPANY.equals("")) {
			REG_NAME = COMPANY;
		}
		// QUANTITY keeps its earlier static value, 0 on first use, when the file has no QUANTITY
		// line, so that case fails here with ERC_BAD_INPUT.
		if (QUANTITY < 1) {
			ExitCode = ERC_BAD_INPUT;
			throw new Exception("Please buy at least one license. You bought: "+QUANTITY+" licenses.");
		}
	}
	
	private static void WriteText(   String pathname, String value) throws IOException {
		BufferedWriter fout;
		// Encodes with fileEncoding, UTF8 unless changed, and creates or truncates the file.
		fout = new BufferedWriter(new OutputStreamWriter( new FileOutputStream(pathname), fileEncoding));
		fout.write(value);
		fout.flush();
	}

	private static void WriteBinary(   String pathname, byte[] data)   throws IOException      {
		FileOutputStream fsout;
		fsout = new FileOutputStream(pathname);
		fsout.write(data);
		fsout.flush();
	}

	// main(): main key generator processing
	// - input: request fields
	// - output: name and pointer to MIME-encoded binary data
	public static int KeyMain(String[] args) {
		try {
			try {
				// Expects exactly three arguments: the input path, the text output path and the
				// binary output path.
				if (args.length == 3) {
					ReadInput(   args[0] );
					GenerateKey();
					// The text file names the MIME type and the binary file, e.g.
					// "application/octet-stream:key.bin", and the binary file gets the encrypted
					// bytes.
					WriteText(   args[1], KeyMIMEType + ":" + args[2] );
					WriteBinary(   args[2], KeyData );
					ExitCode = ERC_SUCCESS_BIN;
				} 
				else {
					System.out.println("Usage: <input><output1><output2>");	
					ExitCode = ERC_BAD_ARGS;
				}
			}
			catch (IOException ioe)	{
				// ERC_FILE_IO is set before the rethrow, so the outer handler reports it.
				ExitCode = ERC_FILE_IO;
				throw ioe;
			}
		}
		catch (Exception e) {
    			System.err.println("Exception: "+e.getMessage());
    			try {
    			// Errors are written into the text output as "Error #" followed by the code and
    			// the message.
    			WriteText(   args[1], "Error #" + ExitCode + ": " + e.getMessage() );
    			} 
    			catch (IOException ioe)    {
    					System.err.println("could not write error file: " + ioe.getMessage());
    			}
        }
        // Returns ERC_SUCCESS_BIN, ERC_BAD_ARGS, ERC_FILE_IO, ERC_BAD_INPUT or ERC_INTERNAL,
        // depending on the path taken.
        return ExitCode;
	}

	// program entry
	// - exit code is connected to the integer ERC_Constants
	public final static void main(String[] args) {
		System.out.println("JAVA Example Key Generator");
		int erc = KeyMain(args);
		switch (erc) {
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
		// A caller therefore sees exit status 1 on success.
		System.exit(erc);
	}


}
