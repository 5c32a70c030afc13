/*
 * Builds a color chooser from the default panels, dropping any panel whose class name contains
 * "HSB" and keeping the rest in their original order.
 */
package com.raltalin.util;

import javax.swing.JColorChooser;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * 
 * A JColorChooser without the HSB tab.
 */
public class ColorChooserNoHSB extends JColorChooser
{
    private static final long serialVersionUID = 1L;
	public ColorChooserNoHSB()
    {
        AbstractColorChooserPanel[] acpOld = getChooserPanels();
        int hsbCount=0;
        int j=0;
        for (j = 0; j < acpOld.length; j++)
        {
        	// Counts the panels to keep, which sizes acpNew exactly.
        	if (acpOld[j].getClass().getName().indexOf("HSB") == -1)
        		hsbCount++;
        }

        AbstractColorChooserPanel[] acpNew = new AbstractColorChooserPanel[hsbCount];
        int i=0;
        j=0;
        while (i < acpOld.length)
        {
        	// j is the next free slot in acpNew; for a skipped panel the decrement cancels the
        	// increment below, so panels A, HSB, B land in slots 0 and 1.
        	if (acpOld[i].getClass().getName().indexOf("HSB") == -1)
        		acpNew[j] = acpOld[i];
        	else
        		j--;

        	i++;
        	j++;
        }

        super.setChooserPanels(acpNew);
    }

}
