/*
 * Wraps one DES cipher, set up once in decrypt mode, to turn encrypted key bytes back into plain
 * bytes. The constructor initializes the cipher with the given key, and decodeKey runs each input
 * through it. Every cryptography failure is logged with its full stack trace and rethrown as
 * KeyException carrying only the original message.
 */
package com.raltalin.jpm.shareit;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.key.KeyDecoder;
import com.raltalin.jpm.key.KeyException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * To decode the ShareIt Key
 */
public class ShareItKeyDecoder implements KeyDecoder {

    /**
     * Held for the decoder's lifetime; doFinal resets it to its initialized state, so one decoder
     * can decode several keys one after another.
     */
    private Cipher dcipher;

    /**
     * Constructs a decoder
     */
    public ShareItKeyDecoder(SecretKey key) throws KeyException {
        try {
            // The bare name leaves mode and padding to the provider's defaults, so the encoding
            // side must request the same name to produce compatible bytes.
            dcipher = Cipher.getInstance("DES");
            dcipher.init(Cipher.DECRYPT_MODE, key);
        } catch (NoSuchPaddingException ex) {
            // The stack trace is printed into memory so the logger receives it as a single string.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);
            ex.printStackTrace(ps);
            ps.flush();
            LOGGER.severe("Exception: " + out.toString());

            // Only the message is passed on; the original exception type and cause are dropped.
            throw new KeyException(ex.getMessage());
        } catch (NoSuchAlgorithmException ex) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);
            ex.printStackTrace(ps);
            ps.flush();
            LOGGER.severe("Exception: " + out.toString());

            throw new KeyException(ex.getMessage());
        } catch (InvalidKeyException ex) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);
            ex.printStackTrace(ps);
            ps.flush();
            LOGGER.severe("Exception: " + out.toString());

            throw new KeyException(ex.getMessage());
        }
    }

    /**
     *
     * @param code The content is expected to be a byte array representing the key
     * @return The decoded key
     */
    @Override
    public byte[] decodeKey(byte[] code) throws KeyException {
        try {
            // Input that is not a whole number of 8-byte blocks fails with
            // IllegalBlockSizeException, such as 17 bytes; a wrong key or altered bytes usually
            // show up as BadPaddingException.
            return dcipher.doFinal(code);
        } catch (BadPaddingException e) {
            LOGGER.severe("Unable to decode key: " + e.getMessage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);
            e.printStackTrace(ps);
            ps.flush();
            LOGGER.severe("Exception: " + out.toString());

            throw new KeyException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            LOGGER.severe("Unable to decode key: " + e.getMessage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);
            e.printStackTrace(ps);
            ps.flush();
            LOGGER.severe("Exception: " + out.toString());
            
            throw new KeyException(e.getMessage());
        }
    }
}
