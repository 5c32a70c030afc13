package com.raltalin.jpm.shareit;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.configuration.Configuration;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.key.SNManager;
import com.raltalin.jpm.ui.JApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * To handle the serial
 */
public class ShareItKeyHandler {

    /**
     * <pre>
     * Decode the granted serial like below:
     *
     * 1. try to parse the input serial into DES bytes
     * 2. decode the bytes
     * 3. Validate the decoded key
     * </pre>
     */
    public boolean handle(String serial) {
        byte[] serialContent = null;
        // ISO-8859-1 maps each char from 0 to 255 to one byte, so binary key data carried in a
        // string round-trips. Any other char becomes a '?' byte.
        try {
            /**
             * Parse the input serial
             */
            serialContent = serial.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            LOGGER.severe("Unsupported Encoding Exception for the serial");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);
            e.printStackTrace(ps);
            ps.flush();
            LOGGER.severe("Exception: " + out.toString());
            
            return false;
        }

        /**
         * Get the DES bytes from serial
         */
        return handle(serialContent);
    }

    /**
     * 
     * @param serialContent DES bytes
     */
    public boolean handle(byte[] serialContent) {
        // Any failure, including bad padding, a too-short payload or a negative length, returns
        // false instead of throwing.
        try {
            /**
             * Call SNManager
             */
            SNManager snManager = SNManager.getInstance();

            /**
             * Generate secrete key
             */
            SecretKey secretKey = generateKey();

            /**
             * Decode the code
             */
            byte[] code = new ShareItKeyDecoder(secretKey).decodeKey(serialContent);

            // An empty payload decrypts to zero bytes. A single byte would make code[1] throw,
            // which is caught below.
            if (code.length <= 0) {
                LOGGER.warning("The serial is empty");
                return false;
            }

            byte majorVersion = code[0];
            LOGGER.info("Major version: " + majorVersion);

            byte snLength = code[1];
            LOGGER.info("Secrete code length: " + snLength);

            // Only the first character counts, so version "3.2" gives 3. A non-digit gives -1, and
            // a version of 10 or more gives 1.
            char appVersionFirst = JApplication.getApplicationVersion().charAt(0);
            byte appVersion = (byte) Character.digit(appVersionFirst, 10);

            if (majorVersion != appVersion) {
                return false;
            }

            /**
             * <pre>
             * Generate the DES bytes array in below format:
             *
             * Byte position:
             *          0:		Major version must match 
             *          1: 		Length of secret code 
             *          2: 		until 2+snLength: 	Secret code (snLength must match)
             *          2+snLength: 		end of bytes: User name encoded with UTF-8
             * </pre>
             */
            byte[] secretCode = new byte[snLength];
            // With 23 decrypted bytes and snLength 13, the name is 8 bytes. A negative or
            // too-large snLength throws here and the method returns false.
            byte[] userName = new byte[code.length - snLength - 2];

            System.arraycopy(code, 2, secretCode, 0, snLength);
            System.arraycopy(code, 2 + snLength, userName, 0, code.length - snLength - 2);

            LOGGER.info("Secrete code read");

            /**
             * Check the secrete code
             */
            if (!Arrays.equals(secretCode, snManager.getCode())) {
                return false;
            }

            /**
             * Get username from decoded DES bytes, according to encoding UTF-8
             */
            Configuration.getInstance().setValue(ConfigurationSetting.KEY_USER, new String(userName, "UTF-8"));

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * This method generates the 64-bit DES key.
     */
    public static SecretKey generateKey() {
        try {
            // This must match P300161123.generateKey exactly, in both the literal and the parity
            // routine, or every serial fails to decrypt.
            return new javax.crypto.spec.SecretKeySpec(
                    addParity(
                            "ExampleVendor".getBytes("UTF-8")),
                    "DES");
        } catch (UnsupportedEncodingException ex) {
            LOGGER.severe("Unable to generate secrete key");
            
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);
            ex.printStackTrace(ps);
            ps.flush();
            LOGGER.severe("Exception: " + out.toString());

            
            // A null key makes the decoder throw, which handle turns into false.
            return null;
        }
    } /* public static SecretKey generateKey() */

    /**
     * This method add parity bits so that each of the 8 bytes making up the key
     * has an odd number of bits set to 1
     */
    private static byte[] addParity(byte[] b) {

        // This uses the same bit layout as P300161123.addParity: seven key bits per byte in bits 1
        // to 7 and odd parity in bit 0. Only b[0] to b[6] are read.
        byte[] ret = new byte[8];

        for (int i = 1, bytecount = 0, bitcount = 1; i <= 56; i++) {
            boolean test = (b[6 - (i - 1) / 8] & (0x01 << ((i - 1) % 8))) > 0;
            if (test) {
                ret[7 - (bitcount) / 8] |= ((0x01 << (bitcount % 8)) & 0xff);
                bytecount++;
            }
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
}
