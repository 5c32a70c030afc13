/*
 * Gathers static helpers for cost text, status dates, HTML detection and stripping, and loading a
 * configured logo, which comes back null when it is absent or unreadable.
 */
package com.raltalin.util;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.CurrencyManager;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

import javax.imageio.ImageIO;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class Utils {    
	
    public static final String EMPTY_STRING = "";
    /**
     * Set once when the class loads, so a process running past a year's end keeps the earlier
     * year.
     */
    public static String CURRENT_YEAR;
    
    static {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        CURRENT_YEAR = cal.get(Calendar.YEAR)+"";                
    }
    
    public static String formatCost(double cost, String currency) {              
    	Formatter formatter = new Formatter();    
        // The currency text starts the pattern, followed by grouped digits; with "$", 2 fraction
        // digits and 1234.5, this gives "$1,234.50".
        formatter.format( currency + "%,."+CurrencyManager.getFractionDigits()+"f", cost );
        String s = formatter.toString();
        formatter.close();
    	return s;    	    
    }       
    
    public static Date getStatusDate(Date statusDate) {
    	if ( statusDate==null ) {
    		// no status date: use the start of the next day
    		Calendar gc = Calendar.getInstance();
        	gc.setTime(new Date());
        	gc.set(Calendar.MILLISECOND, 0);
        	gc.set(Calendar.SECOND, 0);
        	gc.set(Calendar.MINUTE, 0);
        	// Both HOUR and HOUR_OF_DAY are cleared to reach midnight; adding a day then rolls
        	// over month and year ends.
        	gc.set(Calendar.HOUR, 0);
        	gc.set(Calendar.HOUR_OF_DAY, 0);
        	gc.add( Calendar.DAY_OF_YEAR, 1 );
        	return gc.getTime();    		
    	} else {
    		return statusDate;
    	}
    }
       
    public static String HTML2PlainText(String s) {
    	HTMLEditorKit htmlkit = new HTMLEditorKit();
    	HTMLDocument doc = new HTMLDocument();
        try { 
			// The string's bytes use the platform default charset; a parse failure is only
			// printed, and text is still read below.
			htmlkit.read(new ByteArrayInputStream(s.getBytes()), doc, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
        String html;
        try {
			html = doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			html="";
			e.printStackTrace();
		}
        return html;
    }
    
    public static boolean isHTMLText(String s) {
    	// (?s) lets the match span newlines; a tag needs '<', then at least one non-'>' character,
    	// then '>', so "a<b>c" matches but "a<>b" does not.
    	return s.matches( "(?s).*\\<[^>]+>.*" );	
    }
   
    public static Image loadLogo() {
    	Image logo = null;
    	if (Common.getConfiguration().getCompanyLogoStream()!=null) try {
    		logo = ImageIO.read(Common.getConfiguration().getCompanyLogoStream());
    	} catch ( IOException e ) {}
    	return logo;    	
    }
}
