/*
 * Formats and parses cost values using the currency unit of a root task, which setRootTask must
 * supply before either method is used. Formatting writes the Double with the number of fraction
 * digits from CurrencyManager, followed by the unit. Parsing accepts a run of digits, optionally
 * followed by the default locale's decimal separator and more digits, and then optionally by a
 * unit that matches the root task's unit ignoring case.
 */
package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.Task;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Formatter;

public class CostFormat extends Format {

	private static final long serialVersionUID = 1L;
	private Task rootTask;

	public CostFormat() {
	}

	public StringBuffer format(final Object object,
			final StringBuffer stringBuffer, final FieldPosition fieldPosition) {
		if (object == null || !(object instanceof Double)) return stringBuffer;
		
		Formatter formatter = new Formatter();
		// The unit becomes part of the pattern: with 2 digits and unit "EUR", 12.5 becomes
		// "12.50EUR".
		formatter.format(
			"%." + CurrencyManager.getFractionDigits() + "f" + rootTask.getCurrencyUnit(),
			(Double) object);
		
		return stringBuffer.append(formatter.toString());
	}
	

	public Object parseObject(final String source,
			final ParsePosition parsePosition) {
		// parse decimal
		int length = source.length();
		int pos = 0;
		// Advances pos past the leading run of digits; pos is where parsing stops.
		for (; pos < length; pos++) {
			char ch = source.charAt(pos);
			if (!Character.isDigit(ch)) break;
		}
		
		String valueText = "";
		
		// source: 123456
		if (pos == source.length()) {
			// source: (empty)
			if (pos == 0) {
				parsePosition.setErrorIndex(pos);
				return null;
			}
			valueText = source;
			parsePosition.setIndex(source.length());
		}
		// source: 123456.78 or source: 123456.78BAA
		else if (source.charAt(pos) == new DecimalFormatSymbols().getDecimalSeparator()) {
			pos++;
			for (; pos < length; pos++) {
				char c = source.charAt(pos);
				if (!Character.isDigit(c)) break;
			}
			
			// source: . (no digits at all)
			if (pos == 1) {
				parsePosition.setErrorIndex(pos);
				return null;
			}
			// source: 123456.78
			else if (pos == source.length()) {
				valueText = source;
				parsePosition.setIndex(source.length());
			}
			// source: 123456.78BAA
			else {
				// Example: "12.50eur" with unit "EUR" is accepted and valueText becomes "12.50".
				String currencyUnit = source.substring(pos);
				if (!currencyUnit.equalsIgnoreCase(rootTask.getCurrencyUnit())) {
					parsePosition.setErrorIndex(pos);
					return null;
				}
				
				valueText = source.substring(0, pos);
				parsePosition.setIndex(source.length());
			}
		}
		else {
			// source: X123456
			if (pos == 0) {
				parsePosition.setErrorIndex(pos);
				return null;
			}
			// source: 123X456
			else {
				parsePosition.setErrorIndex(pos);
				return null;
			}
		}
		
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// Double.parseDouble only understands '.', so in a locale that uses ',' the text "12,5"
		// becomes "12.5".
		valueText = valueText.replace(symbols.getDecimalSeparator(), '.');
		Double value = Double.parseDouble(valueText);
		
		// costs cannot be negative
		if (value < 0) {
			parsePosition.setErrorIndex(pos);
			return null;
		}
		
		return value;
	}

	public void setRootTask(final Task rootTask) {
		this.rootTask = rootTask;
	}

}
