package com.raltalin.jpm.ui.action;

import com.raltalin.util.SystemUtilities;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Extends the <code>AbstractAction</code> class.
 * Particularly in relation to Macs, where small icons are not set.
 * 
 */
public abstract class ExtendedAction extends AbstractAction
{
    /** Special value used for getValue() and putValue() calls. */
    public static final String LARGE_ICON = "LargeIcon"; //$NON-NLS-1$
    
    /** Default Constructor. */
    public ExtendedAction()
    {       
    }
    
    /** 
     * Constructor.
     *
     * @param name the name of the action.
     **/    
    public ExtendedAction(String name)
    {
        // Sets the name through putValue, which this class overrides.
        super(name);
    }
    
    /**
     * {@inheritDoc}
     * 
     * Ignores small icons on Macs.
     */
    public void putValue(String key, Object newValue)
    {
        // For Macs don't set small icons - different look and feel!
        if (key != null && key.equals(Action.SMALL_ICON) && SystemUtilities.isOSMac()) 
        {
            // On Macs the small icon is never stored, so getValue(SMALL_ICON) returns whatever was
            // there before, usually null.
            return;
        }

        // Every other key, including null, goes to the superclass unchanged.
        super.putValue(key, newValue);
    }
}
