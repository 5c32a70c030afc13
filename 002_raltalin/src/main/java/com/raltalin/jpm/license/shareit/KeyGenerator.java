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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** This class generates license key files.
 *
 * It reads an input file of KEY=value lines, builds the license data,
 * encrypts it and writes it to a binary key file. A second output file
 * receives the MIME type and the key file name, or the error message.
 * ExitCode tells why KeyMain returned.
 */
public class KeyGenerator {
    /* Exit codes */
    public final static int ERC_SUCCESS =           0;
    public final static int ERC_SUCCESS_BIN =       1;
    public final static int ERC_ERROR =             10;
    public final static int ERC_MEMORY =            11;
    public final static int ERC_FILE_IO =           12;
    public final static int ERC_BAD_ARGS =          13;
    public final static int ERC_BAD_INPUT =         14;
    public final static int ERC_EXPIRED =           15;
    public final static int ERC_INTERNAL =          16;

    /**
     * Starts as ERC_INTERNAL and changes only where set below, so an unexpected exception is
     * reported with the last code set.
     */
    public static int ExitCode =                    ERC_INTERNAL;
    private static final String expectedEncoding =  "UTF8";
    public static String fileEncoding =			    "UTF8";
    /*
     * variables needed to generate the key and license information
     *
     */
    public static String    PURCHASE_ID;
    public static String    PRODUCT_ID;
    public static String    PURCHASE_DATE;
    public static int       QUANTITY;
    public static int       LANGUAGE_ID;
    public static String    REG_NAME;
    public static String    FIRSTNAME;
    public static String    LASTNAME;
    public static String    EMAIL;

    public static String   KeyMIMEType;
    public static String   KeyDisplayFileName;
    public static byte[]   KeyData;

    
    /**
     * Use this method to set parity bits in the array.
     * The method takes the 56 bits of the first seven bytes of the
     * incoming array, sequentially packed starting at the MSB. Bit packing
     * will be maintained by the new parity bits, which go into the lowest
     * bit of each result byte.
     * Odd bit parity is assumed.
     * 
     * @param in array of relevant bits (bit packed, starting at MSB)
     * @return new array with parity bits added in
     */
    private static byte[] addParity(byte[] in) {
        byte[] result = new byte[8];
        // initial offsets
        int resultIx = 1;
        int bitCount = 0;
        // Each group of seven input bits fills bits 7 to 1 of one result byte, and bit 0 takes the
        // parity. resultIx starts at 1 to keep bit 0 of result[7] free. After i = 6 it is bumped
        // twice, from 7 to 9, so the next group starts at bit 1 of result[6].
        for (int i = 0; i < 56; i++) {
            // working from right to left, get our bits one at a time
            // (In the following line, the 6-i/8 formula means that we are first
            // looking at the last byte of the in array, i.e. in[6], and then
            // step down to in[0].  The 1 << i%8 formula means we first look at
            // the LSB and then work up to the MSB.)
            boolean bit = (in[6 - i/8] & (1 << (i % 8))) > 0; 
            if (bit) {
                // set the corresponding bit in the result byte and 
                // increment the bit counter for that byte
                result[7- resultIx/8] |= (1 << (resultIx % 8)) & 0xff;
                bitCount++;
            }
            // For example, data bits 1010100 hold three ones, already odd, so bit 0 stays 0;
            // 1010000 holds two, so bit 0 becomes 1.
            if (((i+1) % 7) == 0) {
                // we finished a byte, so append a parity bit
                if(bitCount % 2 == 0){
                    // append a 1 to make an odd number
                    result[7- resultIx/8] |= 1;
        }
                resultIx++;         // skip over the parity bit
                bitCount = 0;       // and restart the bit counter
            }
            resultIx++;
        }
        return result;
    }
   
    private static void GenerateKey() throws Exception {        
        //create a key
        SecretKey key = generateKey();
                
        //MOOS data values
        byte [] version = getVersion();
        byte [] code = getCode();
        // REG_NAME and PURCHASE_ID are set only from the input file. If either line is missing,
        // the field is still null and getBytes throws.
        byte[] user = REG_NAME.getBytes("UTF-8");
        byte[] productId = PRODUCT_ID.getBytes("UTF-8");
        byte[] licenseId = PURCHASE_ID.getBytes("UTF-8");
        byte[] purchaseDate = PURCHASE_DATE.getBytes("UTF-8");
        byte[] quantity = String.valueOf(QUANTITY).getBytes("UTF-8");
         
        // Seven length bytes plus the fields. For example, version 5, code 4, name 10, product id
        // 4, purchase id 6, date 19 and quantity 1 give 56 bytes.
        byte[] serialNumber = new byte[7 + version.length + code.length 
                + user.length + productId.length
                + licenseId.length + purchaseDate.length + quantity.length];
          
        //store the field lengths at the beginning
        serialNumber[0] = (byte)version.length;
        // Each length is stored in one byte, so every field must stay within 255 UTF-8 bytes or
        // its length wraps and no longer matches the data. The fields follow in the same order as
        // these lengths.
        serialNumber[1] = (byte)code.length;
        serialNumber[2] = (byte)user.length;
        serialNumber[3] = (byte)productId.length;
        serialNumber[4] = (byte)licenseId.length;
        serialNumber[5] = (byte)purchaseDate.length;
        serialNumber[6] = (byte)quantity.length;
        int index = 7;
        System.arraycopy(version, 0, serialNumber, index, version.length);
        index += version.length;
        System.arraycopy(code, 0, serialNumber, index, code.length);
        index += code.length;
        System.arraycopy(user,0,serialNumber,index,user.length);
        index += user.length;
        System.arraycopy(productId,0,serialNumber,index, productId.length);
        index += productId.length;
        System.arraycopy(licenseId,0,serialNumber,index,licenseId.length);
        index += licenseId.length;
        System.arraycopy(purchaseDate,0,serialNumber,index,purchaseDate.length);
        index += purchaseDate.length;
        System.arraycopy(quantity,0,serialNumber,index,quantity.length);

        //scramble contents
        KeyData = encodeKey(serialNumber,key);
        KeyMIMEType = "application/octet-stream";
    }
    
    /**
     * The method generates the key that is used to encode the data.
     * It is based only on a String value. It can therefore be generated
     * entirely from any platform / JAVA VM.
     *
     */
    private static SecretKey generateKey() {
        try {
            // Only the first seven bytes of this name reach the key, because addParity reads in[0]
            // to in[6]. Changing later characters leaves the key the same, while changing any of
            // the first seven changes every key file.
            byte[] myName = "MOOSProjectViewer".getBytes("UTF-8");
            SecretKey key = new SecretKeySpec(addParity(myName),"DES");
            return key;
        } catch (UnsupportedEncodingException uee){
            ;
        }
        // Every Java platform must support UTF-8, so this null is not returned in practice; the
        // same holds in getCode and getVersion.
        return null;
    }
    
    private static byte[] encodeKey(byte[] code, SecretKey key) throws Exception {
        byte [] newCode;
        Cipher ecipher;
        try {
            // With the standard provider, "DES" means ECB with PKCS5 padding, which always adds 1
            // to 8 bytes. A 56-byte serial number therefore becomes 64 bytes of key data.
            ecipher = Cipher.getInstance("DES");
            ecipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (NoSuchPaddingException e) {
            throw new Exception(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            throw new Exception(e.getMessage());
        } catch (InvalidKeyException e) {
            throw new Exception(e.getMessage());
        }
        try {
            newCode = ecipher.doFinal(code);
        } catch (BadPaddingException e) {
            throw new Exception(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            throw new Exception(e.getMessage());
        }
        
        return newCode;
        
    }
    
    /**
     * Parse one line from the input file. Lines have the form KEY=value;
     * lines without a key are skipped.
     *
     * @param line to be parsed.
     */
    private static void ParseInputLine(String line) {
        // Only the first '=' splits the line, so a value may contain '='. A line starting with '='
        // is skipped like one without it. A repeated key keeps its last value.
        int p = line.indexOf('=');
        String key;
        String value;

        if (p <= 0) {
            return;
        }
        key = line.substring(0, p);
        value = line.substring(p+1);

        // Any key containing ENCODING matches, not only an exact one. The value sets only the
        // encoding of the text output; the input itself is always read as UTF8.
        if (key.indexOf("ENCODING") >= 0) {
            fileEncoding = value;
        } else if (key.compareTo("REG_NAME") == 0) {
            REG_NAME = value;
        } else if (key.compareTo("FIRSTNAME") == 0) {
            FIRSTNAME = value;
        } else if (key.compareTo("LASTNAME") == 0) {
            LASTNAME = value;
        } else if (key.compareTo("EMAIL") == 0) {
            EMAIL = value;
        } else if (key.compareTo("PURCHASE_ID") == 0) {
            PURCHASE_ID = value;
        } else if (key.compareTo("LANGUAGE_ID") == 0) {
            // A non-numeric value throws NumberFormatException, which KeyMain reports with the
            // exit code in effect at that moment (ERC_INTERNAL on a first run).
            LANGUAGE_ID = Integer.valueOf(value);
        } else if (key.compareTo("QUANTITY") == 0) {
            QUANTITY = Integer.valueOf(value);
        }

    }

    /**
     * Read the input file, one KEY=value entry per line, then set the
     * purchase date and the product id.
     *
     * @param pathname to the input file as a String.
     * @exception Exception if reading fails or the quantity is below one.
     */
    private static void ReadInput(String pathname) throws Exception {
        BufferedReader fin =
			 new BufferedReader(
			 new InputStreamReader(
			 new FileInputStream(pathname), expectedEncoding));
		String s;

		while ((s = fin.readLine()) != null) {
			ParseInputLine(s);
		}
		fin.close();
                //add purchase and product data to file
                Date date = new Date();

                // Obtain a 12-hour SimpleDateFormat instance:
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");

                // Format the date and output the result:
                PURCHASE_DATE = df.format(date);
                PRODUCT_ID = "moos";

                // at least one license must be bought
                if (QUANTITY < 1){
                    // QUANTITY keeps its previous value when its line is missing, which is 0 on a
                    // first run, so such input is rejected here.
                    ExitCode = ERC_BAD_INPUT;
                    throw new Exception("Please buy at least one license. You bought: " + QUANTITY + " licenses.");
                }
    }
    

    
    /**
     * Write a text (non-binary) file.
     *
     * @param pathname to the output file as a String.
     * @param value text to write
     * @throws java.io.IOException
     */
    private static void WriteText(String pathname,String value) throws IOException {
        BufferedWriter fout =
			 new BufferedWriter(
			 new OutputStreamWriter(
			 new FileOutputStream(pathname),
			 fileEncoding));
        fout.write(value);
        fout.flush();
    }
    
    /**
     * Write a binary file.
     *
     * @param pathname to the output file as a String.
     * @exception IOException if anything goes wrong.
     */
    private static void WriteBinary(String pathname, byte[] data) throws IOException {
		FileOutputStream fsout = new FileOutputStream(pathname);
        fsout.write(data);
        fsout.flush();
    }
    
    
     /**
     * Main routine to invoke the key generator.
     */
    public static int KeyMain(String[] args) {
        try {
            if (args.length==3) {
                // Read the input file.
                try {
                    ReadInput(args[0]);
                    GenerateKey();
                    // The first output gets "application/octet-stream:" followed by the key file
                    // path, and it is written before the key file itself.
                    WriteText(args[1],KeyMIMEType + ":" + args[2]);
                    WriteBinary(args[2],KeyData);
                    ExitCode = ERC_SUCCESS_BIN;
                }catch(IOException ioe){
					ExitCode = ERC_FILE_IO;
                    throw ioe;
				}
            } else {
                ExitCode = ERC_BAD_ARGS;
                System.out.println("Usage: <input><output1><output2>");
            }
        }catch(Exception e){
            System.err.println("Exception: " + e.getMessage());
            // Only reached with three arguments, since the wrong-count branch throws nothing, so
            // args[1] exists.
            try {
                WriteText(args[1],"Error #" + ExitCode + ": " + e.getMessage());
            }catch(IOException ioe){
                System.err.println("could not write error file: " + ioe.getMessage());
            }
        }
        return ExitCode;
    }
	
    public static final void main(String[] args) {
        System.out.println("JAVA Example Key Generator");
        int erc = KeyMain(args);
        
        switch(erc){
            case KeyGenerator.ERC_SUCCESS: System.out.println("ERC_SUCCESS"); break;
            case KeyGenerator.ERC_SUCCESS_BIN: System.out.println("ERC_SUCCESS_BIN"); break;
            case KeyGenerator.ERC_ERROR: System.out.println("ERC_ERROR"); break;
            case KeyGenerator.ERC_MEMORY: System.out.println("ERC_MEMORY"); break;
            case KeyGenerator.ERC_FILE_IO: System.out.println("ERC_FILE_IO"); break;
            case KeyGenerator.ERC_BAD_ARGS: System.out.println("ERC_BAD_ARGS"); break;
            case KeyGenerator.ERC_BAD_INPUT: System.out.println("ERC_BAD_INPUT"); break;
            case KeyGenerator.ERC_EXPIRED: System.out.println("ERC_EXPIRED"); break;
            case KeyGenerator.ERC_INTERNAL: System.out.println("ERC_INTERNAL"); break;
        }
        
        // A successful run exits with 1 (ERC_SUCCESS_BIN), not 0.
        System.exit(erc);
    }

    
    private static final byte[] getCode(){
        try{
            return "MOOS".getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee){
            ;
        }
        return null;
    }

    private static final byte[] getVersion(){
        try{
            return "1.0.0".getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee){
            ;
        }
        return null;
    }
    
}
