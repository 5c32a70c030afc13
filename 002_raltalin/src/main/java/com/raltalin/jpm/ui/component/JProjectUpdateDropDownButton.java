/*
 * Builds a drop-down button whose popup offers catch-up and reschedule actions bound to one Gantt
 * view, and hands the base class that same popup.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.ui.component.action.CatchUpAction;
import com.raltalin.jpm.ui.component.action.RescheduleAction;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JProjectUpdateDropDownButton extends JAbstractDropDownButton
{

	/**
	 * Created once per button and filled in the constructor, so every call to getPopupMenu returns
	 * the same menu holding both items.
	 */
	private JPopupMenu popup = new JPopupMenu();
	private JMenuItem rescheduleItem;
	private JMenuItem catchUpItem;
	
	public JProjectUpdateDropDownButton(JButton button, JProjectViewGantt view)
	{
		super(button);
		// Added first, so catch-up appears above reschedule.
		catchUpItem = new JMenuItem(new CatchUpAction(view));
		popup.add(catchUpItem);
		rescheduleItem = new JMenuItem(new RescheduleAction(view));
		popup.add(rescheduleItem);
		// On Mac the arrow shifts 4 pixels left instead of 2, and the main button loses 2 pixels
		// on its right.
		if (!SystemUtilities.isOSMac())
		{
			arrowButton.setMargin(new Insets(2, -2, 2, 0));
			mainButton.setMargin(new Insets(2, 0, 2, 0));
		}
		else
		{
			arrowButton.setMargin(new Insets(2, -4, 2, 0));
			mainButton.setMargin(new Insets(2, 0, 2, -2));
		}
	}

	@Override
	protected JPopupMenu getPopupMenu()
	{

		return popup;
	}

}
