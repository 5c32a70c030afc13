/*
 * Converts a SizeXY to and from the text "[width=W,height=H]".
 */
package com.raltalin.jpm.configuration.serializer;

import com.raltalin.jpm.LOGGER;
import com.raltalin.util.SizeXY;

public class StringSerializerSizeXY implements StringSerializer {
	
	@Override
	public String serialize(Object obj) {
		SizeXY size = (SizeXY)obj;
		return "[width=" + size.getWidth() + ",height=" + size.getHeight() + "]";
	}
	
	@Override
	public Object deserialize(String str) {
		try {
			// For "[width=800,height=600]" this gives i=7, j=10 and k=21, so width parses "800"
			// and height parses "600" starting at 18.
			int i = str.indexOf("[width=") + "[width=".length();
			int j = str.indexOf(",height=");
			int k = str.indexOf("]");
			
			int width = Integer.parseInt(str.substring(i, j));
			int height = Integer.parseInt(str.substring(j + ",height=".length(), k));
			
			return new SizeXY(width, height);
		} catch (Exception e) {
			LOGGER.logException("Error:", e);
		}
		return null;
	}

}
