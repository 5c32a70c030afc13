/*
 * A fixed set of five positions, each wrapping an int code from 1 to 5, with lookup from a code
 * and localized display text taken from the I18N_RP bundle.
 */
package com.raltalin.jpm.util;

import com.raltalin.jpm.i18n.I18nTexts;

public class Position {
	
	public static final Position LEFT = new Position(1);
	public static final Position RIGHT = new Position(2);
	public static final Position TOP = new Position(3);
	public static final Position BOTTOM = new Position(4);
	public static final Position INSIDE = new Position(5);
	
    private int value;

    /**
     * Private, so the five constants are the only instances and can be compared by identity.
     */
    private Position(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
    
    
   /**
    * Codes outside 1 to 5, such as 0 or 7, fall back to RIGHT instead of failing.
    */
   public static Position getPos(int value) {
    	
        if(value == 1) return LEFT; 
        else if(value == 2) return RIGHT; 
        else if(value == 3) return TOP; 
        else if(value == 4) return BOTTOM; 
        else if(value == 5) return INSIDE; 
        else return RIGHT;    
        
    }
    
    
    public String toString() {
    	// The final null branch cannot be reached, since every instance holds a code from 1 to 5.
    	if(value == 1)
    		return I18nTexts.I18N_RP.getString("show.gantt.view.position.left");
    	else if (value == 2)
    		return I18nTexts.I18N_RP.getString("show.gantt.view.position.right");
    	else if (value == 3)
    		return I18nTexts.I18N_RP.getString("show.gantt.view.position.top");
    	else if (value == 4)
    		return I18nTexts.I18N_RP.getString("show.gantt.view.position.bottom");
    	else if (value == 5)
    		return I18nTexts.I18N_RP.getString("show.gantt.view.position.inside");
    	else return null;
    }
    
}
