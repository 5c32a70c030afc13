/*
 * Contract for converting values to strings and back, with untyped Object results.
 */
package com.raltalin.jpm.configuration.serializer;

public interface StringSerializer {

	String serialize(Object value);
	
	Object deserialize(String value);

}
