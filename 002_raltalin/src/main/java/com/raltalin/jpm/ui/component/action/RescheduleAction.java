package com.raltalin.jpm.ui.component.action;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JProjectUpdateDialog;
import com.raltalin.jpm.ui.component.JProjectView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to open the task reschedule dialog.
 */
public class RescheduleAction extends AbstractAction
{
	
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;

	private JProjectView view;
	
	/**
	 * Create a new instance.
	 *
	 * @param view the associated view.
	 */
	public RescheduleAction(JProjectView view)
	{
		// The action label comes from the reschedule dialog's title key.
		super(I18nTexts.I18N_RP.getString("reschedule.tasks.title"));
		this.view = view;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Prepare the dialog and its content.
		JProjectUpdateDialog dialog = new JProjectUpdateDialog(view);

		// The dialog's construction and modality are handled by JProjectUpdateDialog.
		dialog.setVisible(true);
	}
}
