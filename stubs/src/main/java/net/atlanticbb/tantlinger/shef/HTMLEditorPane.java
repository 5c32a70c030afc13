// Stand-in for the SHEF HTML editor pane (net.atlanticbb.tantlinger, not served by any registry), built on Swing's HTMLEditorKit.
package net.atlanticbb.tantlinger.shef;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

import org.bushe.swing.action.ActionList;

/**
 * An HTML editor: a rendered (WYSIWYG) editor and an HTML source editor on two tabs, with a
 * format toolbar for the rendered one. getText and setText work on the HTML.
 */
public class HTMLEditorPane extends JPanel {
	private static final long serialVersionUID = 1L;

	protected JEditorPane wysEditor;
	protected JEditorPane srcEditor;
	protected JToolBar formatToolBar;
	protected ActionList actionList = new ActionList();
	private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
	/** The text last given to setText, and the HTML that the kit made of it. */
	private String givenText = "", givenHtml;

	public HTMLEditorPane() {
		this(1f);
	}

	/** @param scale factor for the editor font */
	public HTMLEditorPane(float scale) {
		super(new BorderLayout());
		wysEditor = new JEditorPane();
		wysEditor.setEditorKit(new HTMLEditorKit());
		wysEditor.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		wysEditor.setFont(wysEditor.getFont().deriveFont(wysEditor.getFont().getSize2D() * scale));
		srcEditor = new JEditorPane("text/plain", "");
		srcEditor.setFont(srcEditor.getFont().deriveFont(srcEditor.getFont().getSize2D() * scale));
		ActionList blockActs = new ActionList();
		blockActs.add(new StyledEditorKit.AlignmentAction("Left", StyleConstants.ALIGN_LEFT));
		blockActs.add(new StyledEditorKit.AlignmentAction("Center", StyleConstants.ALIGN_CENTER));
		blockActs.add(new StyledEditorKit.AlignmentAction("Right", StyleConstants.ALIGN_RIGHT));
		ActionList fontSizeActs = new ActionList();
		for (int size : new int[] { 8, 10, 12, 14, 18, 24 })
			fontSizeActs.add(new StyledEditorKit.FontSizeAction(String.valueOf(size), size));
		createFormatToolBar(blockActs, fontSizeActs);
		JPanel wysPanel = new JPanel(new BorderLayout());
		wysPanel.add(formatToolBar, BorderLayout.NORTH);
		wysPanel.add(new JScrollPane(wysEditor), BorderLayout.CENTER);
		tabs.addTab("Edit", wysPanel);
		tabs.addTab("HTML", new JScrollPane(srcEditor));
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (isSourceShown())
					srcEditor.setText(wysEditor.getText());
				else if (!srcEditor.getText().equals(wysEditor.getText()))
					wysEditor.setText(srcEditor.getText());
			}
		});
		add(tabs, BorderLayout.CENTER);
	}

	/**
	 * Builds formatToolBar: bold, italic and underline, then the block and the font size actions.
	 * Every action goes to actionList, which follows the enabled state of the editor.
	 */
	protected void createFormatToolBar(ActionList blockActs, ActionList fontSizeActs) {
		formatToolBar = new JToolBar();
		formatToolBar.setFloatable(false);
		formatToolBar.setFocusable(false);
		ActionList acts = new ActionList();
		acts.add(new StyledEditorKit.BoldAction());
		acts.add(new StyledEditorKit.ItalicAction());
		acts.add(new StyledEditorKit.UnderlineAction());
		acts.add(null);
		acts.addAll(blockActs);
		acts.add(null);
		acts.addAll(fontSizeActs);
		for (Action a : acts) {
			if (a == null) {
				formatToolBar.addSeparator();
			} else {
				actionList.add(a);
				addToToolBar(formatToolBar, a);
			}
		}
	}

	/** Adds a button for act that does not take the focus from the editor. */
	protected void addToToolBar(JToolBar toolbar, Action act) {
		JButton button = new JButton(act);
		button.setFocusable(false);
		if (act.getValue(Action.SMALL_ICON) != null)
			button.setHideActionText(true);
		toolbar.add(button);
	}

	private boolean isSourceShown() {
		return tabs.getSelectedIndex() == 1;
	}

	/** The HTML being edited; until it is edited, the text that setText was given. */
	public String getText() {
		String html = isSourceShown() ? srcEditor.getText() : wysEditor.getText();
		// the kit writes any text, an empty one too, as a whole page, so an unchanged note
		// would come back changed
		return html.equals(givenHtml) ? givenText : html;
	}

	public void setText(String text) {
		wysEditor.setText(text);
		srcEditor.setText(wysEditor.getText());
		wysEditor.setCaretPosition(0);
		givenText = text == null ? "" : text;
		givenHtml = wysEditor.getText();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		wysEditor.setEditable(enabled);
		srcEditor.setEditable(enabled);
		actionList.setEnabled(enabled);
	}

	public void addDocumentListener(DocumentListener l) {
		wysEditor.getDocument().addDocumentListener(l);
		srcEditor.getDocument().addDocumentListener(l);
	}

	public void removeDocumentListener(DocumentListener l) {
		wysEditor.getDocument().removeDocumentListener(l);
		srcEditor.getDocument().removeDocumentListener(l);
	}

	/** Focus listeners hear the focus of the two editors. */
	public synchronized void addFocusListener(FocusListener l) {
		super.addFocusListener(l);
		if (wysEditor != null) {
			wysEditor.addFocusListener(l);
			srcEditor.addFocusListener(l);
		}
	}

	public synchronized void removeFocusListener(FocusListener l) {
		super.removeFocusListener(l);
		if (wysEditor != null) {
			wysEditor.removeFocusListener(l);
			srcEditor.removeFocusListener(l);
		}
	}

	public void grabFocus() {
		(isSourceShown() ? srcEditor : wysEditor).grabFocus();
	}

	public void requestFocus() {
		(isSourceShown() ? srcEditor : wysEditor).requestFocus();
	}
}
