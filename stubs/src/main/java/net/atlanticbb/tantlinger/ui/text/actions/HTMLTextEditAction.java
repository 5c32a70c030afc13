// Stand-in for the SHEF HTML text edit action (net.atlanticbb.tantlinger, not served by any registry).
package net.atlanticbb.tantlinger.ui.text.actions;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * An action on the focused editor pane that works one way on the rendered HTML (WYSIWYG mode) and
 * another way on the HTML source (SOURCE mode).
 */
public abstract class HTMLTextEditAction extends TextAction {
	private static final long serialVersionUID = 1L;

	public static final int WYSIWYG = 0;
	public static final int SOURCE = 1;

	private int editMode = WYSIWYG;

	public HTMLTextEditAction(String name) {
		super(name);
	}

	/** The mode of the editor the action last ran on. */
	public int getEditMode() {
		return editMode;
	}

	public void actionPerformed(ActionEvent e) {
		JTextComponent c = getTextComponent(e);
		if (!(c instanceof JEditorPane) || !c.isEditable())
			return;
		JEditorPane editor = (JEditorPane) c;
		if ("text/html".equals(editor.getContentType())) {
			editMode = WYSIWYG;
			wysiwygEditPerformed(e, editor);
		} else {
			editMode = SOURCE;
			sourceEditPerformed(e, editor);
		}
	}

	protected abstract void sourceEditPerformed(ActionEvent e, JEditorPane editor);

	protected abstract void wysiwygEditPerformed(ActionEvent e, JEditorPane editor);
}
