/*
 * Maps value classes to string serializers through a single instance that is created on first use.
 * A class with no entry falls back to the String serializer.
 */
package com.raltalin.jpm.configuration.serializer;

import com.raltalin.util.SizeXY;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StringSerializerManager {
	
	private static StringSerializerManager INSTANCE;
	
	/**
	 * Lookup is by exact Class, so an implementation such as ArrayList does not match the List
	 * entry and gets the default serializer.
	 */
	private Map serializers = new HashMap();
	
	private StringSerializerManager() {
		serializers.put(String.class, new StringSerializerDefault());
		serializers.put(List.class, new StringSerializerList());
		serializers.put(SizeXY.class, new StringSerializerSizeXY());
		serializers.put(Locale.class, new StringSerializerLocale());
		serializers.put(Boolean.class, new StringSerializerBoolean());
	}
	
	public static StringSerializerManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new StringSerializerManager();
		}
		return INSTANCE;
	}
	
	public StringSerializer getSerializer(Class clazz) {
		StringSerializer ret = (StringSerializer) serializers.get(clazz);
		if (ret == null) {
			ret = (StringSerializer) serializers.get(String.class);
		}
		return ret;
	}

}
