/*
 * Converts a Serializable object to a byte array and back using Java object streams. Bytes from
 * serializeObjectToByteArray are what deserializeObjectFromByteArray expects, so the pair can
 * round-trip a value through byte storage.
 */
package com.raltalin.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Serialization {
	// serialize object to byte array
	public static byte[] serializeObjectToByteArray(Serializable object)
			throws IOException {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		ObjectOutputStream stream = new ObjectOutputStream(ba);
		stream.writeObject(object);
		byte[] res = ba.toByteArray();
		stream.close();
		ba.close();
		return res;
	}

	// deserialize object from byte array
	public static Object deserializeObjectFromByteArray(byte[] bytes)
			throws IOException, ClassNotFoundException {
		ByteArrayInputStream ba = new ByteArrayInputStream(bytes);
		ObjectInputStream stream = new ObjectInputStream(ba);
		// Reads only the first object in the bytes; the caller must cast it, and a class not on
		// the classpath raises ClassNotFoundException.
		Object ob = stream.readObject();
		stream.close();
		ba.close();
		return ob;
	}
}
