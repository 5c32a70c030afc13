/*
 * Renders a Double completion value as a percentage string and parses such strings back into a
 * Double. Format writes grouping separators and one decimal only when the value has a fractional
 * part, then appends '%'. Parsing strips everything from the first '%' on, reads the rest with
 * Swing's NumberFormatter, and returns null when that fails.
 */
package com.raltalin.jpm.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Formatter;

import javax.swing.text.NumberFormatter;

/**
 * Format the completion percentage.
 */
public class CompletionFormat extends Format {
	private static final long serialVersionUID = 1L;

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (obj != null && obj instanceof Double) {
			Double completion = ((Double) obj).doubleValue();

			Formatter formatter = new Formatter();
			// With grouping in an English locale, 12.5 becomes "12.5%" and 1234.0 becomes
			// "1,234%".
			if (completion - completion.longValue() != 0.0)
				formatter.format("%,.1f", completion);
			else
				formatter.format("%,.0f", completion);
			String text = formatter.toString() + "%";
			formatter.close();

			return toAppendTo.append(text);
		}

		return toAppendTo;
	}

	@Override
	public Object parseObject(String text, ParsePosition pos) {
		String number = text;
		// "50%" becomes "50".
		int indexPercentChar = text.indexOf('%');
		if (indexPercentChar != -1) {
			number = text.substring(0, indexPercentChar);
		}
		double result = 0.0;
		try {
			NumberFormatter numberFormatter = new NumberFormatter();
			result = ((Number) numberFormatter.stringToValue(number)).doubleValue();
		} catch (Throwable ex) {
			pos.setErrorIndex(0);
			return null;
		}
		// Reports as consumed only the characters before the '%', so 2 for "50%".
		pos.setIndex(number.length());
		return result;
	}
}
