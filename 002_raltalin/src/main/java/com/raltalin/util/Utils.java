package com.raltalin.util;

import com.raltalin.jpm.core.CurrencyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class Utils {
	public static final String EMPTY_STRING = "";

	public static String CURRENT_YEAR;
	
	// initialization
	static {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		CURRENT_YEAR = calendar.get(Calendar.YEAR)+"";
	}
	
	/**
	 * @param cost
	 * @param currency
	 * @return a formatted string with the currency's number of fraction digits
	 */
	public static String formatCost(double cost, String currency) {
		Formatter formatter = new Formatter();
		// The currency string becomes part of the format pattern, so a '%' in it is read as a
		// format directive. Example: "$" with 2 fraction digits formats 1234.5 as "$1,234.50" in
		// an English locale.
		formatter.format(currency + "%,." + CurrencyManager.getFractionDigits()
										  + "f", cost);
		String s = formatter.toString();
		formatter.close();
		return s;
	}
	
	/** returns the given date, or the start of tomorrow if it is null */
	public static Date getStatusDate(Date date) {
		if (date != null)
			return date;
		else {
			Calendar calendar = Calendar.getInstance();
			
			// set the date into the appropriate calendar
			calendar.setTime(new Date());
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MINUTE, 0);
			// HOUR is cleared as well as HOUR_OF_DAY so midnight holds whatever the AM/PM field
			// was; the add then moves to the start of tomorrow in the default time zone.
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			
			return calendar.getTime();
		}
	}	
	
	public static String HTML2PlainText(String html){
		DefaultEditorKit kit = new DefaultEditorKit();
		HTMLEditorKit htmlkit = new HTMLEditorKit();
		HTMLDocument plainDocument=new HTMLDocument();
		
		try {
			// Parse failures are only printed; the method then returns whatever text was read,
			// possibly empty.
			htmlkit.read(new ByteArrayInputStream(html.getBytes()), plainDocument, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String plainText="";
		try {
			plainText =plainDocument.getText(0, plainDocument.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		
		// simple translate
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		try {
			// DefaultEditorKit writes only the document text, which removes the markup.
			kit.write(out, plainDocument, 0, plainDocument.getLength());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return new String(out.toByteArray());
	}
	
	/** 
	 * returns true if this text contains<br/> 
	 * at least one tag; tags might also contain attributes as key=value
	 * */
	public static boolean isHTMLText(String html){
		// (?s) lets . match line breaks, so a tag anywhere in multi-line text counts. Any '<'
		// followed by at least one non-'>' character and then a '>' matches, such as "a<b>c".
		return html.matches("(?s).*\\<[^>]+>.*");
	}
}
