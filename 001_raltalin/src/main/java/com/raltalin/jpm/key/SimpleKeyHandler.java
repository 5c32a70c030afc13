/*
 * Turns a serial number into a License by decoding it, then checking its version byte and embedded
 * code; any mismatch yields null.
 */
package com.raltalin.jpm.key;

import com.raltalin.jpm.LOGGER;

import java.util.Arrays;

public class SimpleKeyHandler implements KeyHandler {

	public SimpleKeyHandler() {
	}

	@Override
	public License handle(String serialNumber) {
		byte[] serial = serialNumber.getBytes();
		return handle(serial);
	}
	
	@Override
	public License handle(byte[] serialNumber) {
        try {
            License license = null;
            KeyDecoder decoder = new SimpleKeyDecoder();
            byte[] serial = decoder.decodeKey(serialNumber);
            if (serial.length > 0) {
                byte version = serial[0];
                // Decoded layout is byte 0 version, byte 1 code length, then the code, then the
                // rest. For example, [6, 3, a, b, c, u, v] gives code a b c and two remaining
                // bytes.
                byte codeLength = serial[1];
                // Character.digit of the first character of "6.1.0" gives 6, which is the version
                // byte required here.
                byte appVersion = (byte)Character.digit("6.1.0".charAt(0), 10);
                if (version == appVersion) {
                    byte[] code = new byte[codeLength];
                    byte[] user = new byte[serial.length - codeLength - 2];
                    System.arraycopy(serial, 2, code, 0, codeLength);
                    System.arraycopy(serial, 2 + codeLength, user, 0, serial.length - codeLength - 2);

                    if (Arrays.equals(code, "LICENSE_CODE_PLACEHOLDER".getBytes())) {
                        SimpleLicense l = new SimpleLicense();
                        l.setUser("Example Vendor");
                        license = l;
                    }
                }
            }

            return license;
        } catch (Exception e) {
            LOGGER.logException("Error:", e);
            return null;
        }
    }
}
