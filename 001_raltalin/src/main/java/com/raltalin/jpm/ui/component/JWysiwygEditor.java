/*
 * Extends the SHEF HTML editor with a Cmd or Ctrl+S shortcut that routes to the application's save
 * action, and with an extra toolbar whose button inserts the current date. The constructor binds
 * the shortcut on the inherited WYSIWYG pane, and createFormatToolBar adds the date toolbar once
 * the library has built its own. HTMLDateAction handles both source and WYSIWYG modes. It appends
 * a paragraph with the bold date and a dash and leaves the caret after the dash.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.images.ImageConstants;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import net.atlanticbb.tantlinger.shef.HTMLEditorPane;
import net.atlanticbb.tantlinger.ui.text.actions.HTMLTextEditAction;

import org.bushe.swing.action.ActionList;

public class JWysiwygEditor extends HTMLEditorPane {
    private static final long serialVersionUID = 1L;

    public JWysiwygEditor(float scale) {
        super(scale);
        setPreferredSize(new Dimension(300, 300));
        
        KeyStroke keyStroke;
        // Mac uses the Command key, other systems Ctrl.
        if (SystemUtilities.isOSMac()) {
        	keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.META_DOWN_MASK);
        } else {
        	keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        }
		// getInputMap() is the WHEN_FOCUSED map, so the shortcut fires only while this pane has
		// focus.
		wysEditor.getInputMap().put(keyStroke, "save");
		wysEditor.getActionMap().put("save", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Focus moves to the workspace first, and the save runs later through invokeLater,
				// queued behind events already pending; the action is called with a null event.
				SwingCommon.getApplication().getWorkspace().grabFocus();
				SwingUtilities.invokeLater(new Runnable() {					
					@Override
					public void run() {
						ActionManager.getActionManager().getAction(ActionID.FILE_SAVE).actionPerformed(null);
					}
				});
			}
		});
    }
    
    @Override
    protected void createFormatToolBar(ActionList blockActs, ActionList fontSizeActs) {
        // super runs first so the inherited formatToolBar exists before the date toolbar is nested
        // in it.
        super.createFormatToolBar(blockActs, fontSizeActs);
        
        JToolBar dateToolBar = new JToolBar();
        dateToolBar.setFloatable(false);
        dateToolBar.setFocusable(false);
        formatToolBar.add(dateToolBar);
        dateToolBar.addSeparator();

        Action act = new HTMLDateAction();
        // Registered in the inherited actionList as well as placed on the toolbar.
        actionList.add(act);
        addToToolBar(dateToolBar, act);
    }
    
    

    private class HTMLDateAction extends HTMLTextEditAction {

        private static final long serialVersionUID = 1L;

        public HTMLDateAction() 
        {
            super(I18nTexts.I18N_RP.getString("chart.currentDate"));
            putValue(SMALL_ICON, new ImageIcon(getClass().
                    getResource("/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("calendar_guide.png"))));
            
            putValue(SHORT_DESCRIPTION, getValue(NAME));
        }

        protected void sourceEditPerformed(ActionEvent e, JEditorPane editor) {
            editor.grabFocus();
            DateFormat df = new SimpleDateFormat(Common.getDateFormat());

                    String text = df.format(new Date());
                    // Appends at the end of the document source; if getText fails, length stays 0
                    // and the text goes at the start.
                    int length = 0;
                    try {
                        length = editor.getDocument().getText(0, editor.getDocument().getLength()).length();
                    } catch (BadLocationException e1) {
                    }
                    editor.setCaretPosition(length);
                    // "</p>\n" is 5 characters, so stepping back 5 leaves the caret right after
                    // the inserted " -&nbsp;".
                    editor.replaceSelection("<p><b>" + text + "</b> -&nbsp;</p>\n");
                    editor.setCaretPosition(editor.getCaretPosition() - 5);
        }

        protected void wysiwygEditPerformed(ActionEvent e, JEditorPane editor) {
            editor.grabFocus();
            DateFormat df = new SimpleDateFormat(Common.getDateFormat());

                    String text = df.format(new Date());
                    String htmlText = "<p><b>" + text + "</b> -&nbsp;</p>";
                    int length = 0;
                    try {
                        length = editor.getDocument().getText(0, editor.getDocument().getLength()).length();
                    } catch (BadLocationException e1) {
                    }
                    editor.setCaretPosition(length);
                    // Inserts a P under BODY at the caret; the kit action finds its editor from
                    // the event or the focused text component, which is why grabFocus runs first.
                    HTMLEditorKit.InsertHTMLTextAction hta = new HTMLEditorKit.InsertHTMLTextAction("insertDate", htmlText, HTML.Tag.BODY, HTML.Tag.P);
                    hta.actionPerformed(e);
                    // 3 covers " -" and the non-breaking space, one model character each; a
                    // 10-character date moves the caret 13 places.
                    editor.setCaretPosition(editor.getCaretPosition() + text.length() + 3);
        }

        @Override
        public int getEditMode() {
            return super.getEditMode();
        }
}
    
}
