/*
 * Formats a Double as a percentage: one decimal place when it has a fraction and none when it is
 * whole, e.g. 50.0 becomes "50%" and 12.34 becomes "12.3%". Parsing drops everything from the
 * first '%' onward and reads the rest as a number.
 */
package com.raltalin.jpm.ui.component.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Formatter;

import javax.swing.text.NumberFormatter;

public class CompletionFormat extends Format {
	
	private static final long serialVersionUID = 1L;

	public StringBuffer format(final Object object,
			final StringBuffer stringBuffer, final FieldPosition fieldPosition) {
		// Values that are not Doubles, including null, leave the buffer unchanged.
		if (object == null || !(object instanceof Double)) return stringBuffer;
		
		Double value = (Double) object;
		
		Formatter formatter = new Formatter();
		// 12.34 minus 12 leaves 0.34, so one decimal is used; Formatter follows the default
		// locale's decimal separator.
		if (value - value.longValue() != 0) {
			formatter.format("%.1f", value);
		} else {
			formatter.format("%.0f", value);
		}
		
		return stringBuffer.append(formatter.toString() + "%");
	}

	public Object parseObject(final String source,
			final ParsePosition parsePosition) {
		String cleanSource = source;

		// "75%" becomes "75"; any text after the percent sign is ignored.
		int percentIndex = source.indexOf('%');
		if (percentIndex != -1) cleanSource = source.substring(0, percentIndex);
		
		double result = 0.0;
		try {
			result = ((Number) new NumberFormatter().stringToValue(cleanSource)).doubleValue();
		} catch (final Throwable throwable) {
			// Any parse failure reports error index 0 and returns null.
			parsePosition.setErrorIndex(0);
			return null;
		}
		
		// The index is the length of the text before '%', not of the full source.
		parsePosition.setIndex(cleanSource.length());
		
		return result;
	}

}
