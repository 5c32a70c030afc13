/*
 * Converts non-negative decimal numbers between text and values for a formatted field. format
 * renders any Number through a Swing NumberFormatter. parseObject accepts only digits with at most
 * one locale decimal separator and returns a Double.
 */
package com.raltalin.jpm.ui.component.util;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.text.NumberFormatter;

public class PositiveFormat extends Format {

	public PositiveFormat() {
		super();
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer str, FieldPosition pos) {
		if (obj != null && obj instanceof Number) {
			try {
				NumberFormatter nf = new  NumberFormatter();
				str.append(nf.valueToString(obj));
			} catch (ParseException e) {
				str.append(((Double) obj).toString());
			}
		}
		return str;
	}

	@Override
	public Object parseObject(String arg0, ParsePosition pos) {
		int index = 0, length = arg0.length();
		String str=null;
		Number n=null;
		// Partie entière, puis éventuellement séparateur décimal et décimales
		for (; index < length && Character.isDigit(arg0.charAt(index)); index++);
		if (index==arg0.length()){
			str = arg0;
			pos.setIndex(arg0.length());
		}else{
			// The separator comes from the default locale, so "12.5" parses where it is '.', but
			// where it is ',' parsing stops with an error at index 2.
			if(arg0.charAt(index)==new  DecimalFormatSymbols().getDecimalSeparator()){
				index++;
				for (; index < length && Character.isDigit(arg0.charAt(index)); index++);
				// index is 1 only when the text starts with the separator and no digit follows it,
				// as in "." or ".x", so a lone separator fails at position 1.
				if(index==1){
					pos.setErrorIndex(index);
					return null;
				}else{
					if(index == arg0.length()){
						str = arg0;
						pos.setIndex(arg0.length());
					}else{
						pos.setErrorIndex(index);
						return null;
					}
				}
			}else{
				if(index==0){
					pos.setErrorIndex(index);
					return null;
				}else{
					pos.setErrorIndex(index);
					return null;
				}
			}
		}
		// Only text that matched the whole pattern gets here, and pos already points at its end.
		NumberFormatter nf = new  NumberFormatter();
		try {
			n = (Number) nf.stringToValue(str);
			if(n.doubleValue()<0){
				pos.setErrorIndex(index);
				return null;
			}else{
				return n.doubleValue();
			}
		} catch (ParseException e) {			
			pos.setErrorIndex(index);
			return null;
		}
	}
	private static final long serialVersionUID = 1L;
}
