package com.raltalin.jpm.print;

import java.awt.Dimension;
import java.awt.print.Pageable;

/**
 * MOOS must be able to return getNumberOfPages counts (as from java.awt.print.Pageable interface) 
 * in 2 dimensions: horizontal and vertical.
 *  
 */
public interface CustomPageable extends Pageable {

    /**
     * Get the horizontal number of pages of this Pageable object.
     * 
     * @return the horizontal number of pages for this Pageable object.
     */
    public int getHorizontalNumberOfPages(); 
    
    /**
     * Get the vertical number of pages of this Pageable object.
     * 
     * @return the vertical number of pages for this Pageable object.
     */
    public int getVerticalNumberOfPages();
    
    /**
     * Get the printing size of this Component.
     * 
     * @return the printing size of this Component.
     */
    public Dimension getPrintSize();
    
}
