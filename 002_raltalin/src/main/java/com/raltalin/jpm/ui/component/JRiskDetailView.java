/*
 * Shows one risk at a time: a bold, shortened description and an HTML editor for its response
 * plan, enabled only for users allowed to change the owning task. setRisk moves the risk listener
 * from the old risk to the new one, and updateValues reloads the widgets with the editor listeners
 * detached so programmatic text changes are not written back. While the editor listeners are
 * attached, every document change is copied straight into the risk. On focus loss the editor text
 * is compared with the text at focus gain, and a difference posts one undoable edit to the
 * registered listeners, including an UndoHandler on the selected document's undo manager.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.event.RiskEvent;
import com.raltalin.jpm.core.event.RiskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.RiskResponsePlanEdit;
import com.raltalin.jpm.undo.UndoHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import net.atlanticbb.tantlinger.shef.HTMLEditorPane;

public class JRiskDetailView extends JPanel {

    private static final long        serialVersionUID = 1L;

    /**
     * The risk shown, or null when nothing is selected; riskHandler is registered on this risk
     * alone.
     */
    private Risk                   risk;

    private JLabel                   riskNameLabel;

    private JLabel                   riskResponsePlanLabel;

    private JLabel                   riskLabel;

    private HTMLEditorPane               editor;

    private JPanel                   panel;

    /**
     * Writes the editor text into the risk on every document change; it is attached only through
     * addListeners.
     */
    private DocumentListener         riskResponsePlanListener;

    private EventListenerList        listeners;

    private ResponsePlanHandler      responsePlanHandler;

    /**
     * The handler currently registered in listeners; each updateValues replaces it, so edits go to
     * the undo manager of the document selected at that time.
     */
    private UndoHandler              undoHandler;

    private RiskListener              riskHandler;

    public JRiskDetailView() {
        super();

        setLayout(new BorderLayout());
        listeners = new EventListenerList();
        responsePlanHandler = new ResponsePlanHandler();
        riskHandler = new RiskHandler();
        // No editor listener is attached here; that first happens when setRisk runs.
        add(createContents(), BorderLayout.CENTER);
        riskResponsePlanListener = new DocumentListener() {
            private void doIt() {
                // The equality check skips the write when the risk already holds the same text.
                if (!(editor.getText().equals(risk.getResponsePlan()))) {
                    risk.setResponsePlan(editor.getText());
                }
            }

            public void insertUpdate(DocumentEvent e) {
                doIt();
            }

            public void removeUpdate(DocumentEvent e) {
                doIt();
            }

            public void changedUpdate(DocumentEvent e) {
                doIt();
            }
        };
    }

    public void setRisk(Risk risk) {
        // Detaching from the previous risk first stops it from refreshing this view after it has
        // been replaced.
        if (this.risk != null) {
            this.risk.removeRiskListener(riskHandler);
        }

        this.risk = risk;

        if (this.risk == null) {
            // The editor listeners come off before clearing, because both dereference risk, which
            // is now null, and setText would fire the document listener.
            removeListeners();
            // A single space rather than an empty string keeps the label's text height in the
            // layout.
            riskNameLabel.setText(" ");
            editor.setText("");
            riskNameLabel.setEnabled(false);
            riskResponsePlanLabel.setEnabled(false);
            editor.setEnabled(false);
            addListeners();
        } else {
            updateValues();
        }

        // From here on, responsePlanChanged on the new risk re-runs updateValues.
        if (this.risk != null) {
            this.risk.addRiskListener(riskHandler);
        }
    }

    private JComponent createContents() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        Insets insets = new Insets(1, 1, 1, 1);
        Insets labelInsets = new Insets(1, 5, 1, 1);

        riskNameLabel = new JLabel("");
        riskResponsePlanLabel = new JLabel(I18nTexts.I18N_RP.getString("risk.notes") + ":");
        editor = new HTMLEditorPane();

        // Viewer builds start with a read-only editor, and updateValues keeps it disabled for
        // them.
        if (BuildFlags.VIEWER) {
            editor.setEnabled(false);
        }
        riskLabel = new JLabel(I18nTexts.I18N_RP.getString("risk.description") + ": ");
        
        riskLabel.setFont(riskLabel.getFont().deriveFont(Font.BOLD));
        riskNameLabel.setFont(riskNameLabel.getFont().deriveFont(Font.BOLD));
        riskLabel.setForeground(Color.DARK_GRAY);
        riskNameLabel.setForeground(Color.DARK_GRAY);
        
        
        // Row 0 holds the caption and the name; only the name column takes extra width (weightx
        // 1).
        panel.add(riskLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, labelInsets, 0, 0));
        panel.add(riskNameLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, labelInsets, 0, 0));
        panel.add(riskResponsePlanLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, labelInsets, 0, 0));
        // The editor spans both columns in row 2 and is the only cell with weighty 1, so it grows
        // in both directions with the panel.
        panel.add(editor, new GridBagConstraints(0, 2, 2, 1, 1, 1,
                GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

        return panel;
    }

    private void addListeners() {
        editor.addDocumentListener(riskResponsePlanListener);
        editor.addFocusListener(responsePlanHandler);
    }

    private void removeListeners() {
        editor.removeDocumentListener(riskResponsePlanListener);
        editor.removeFocusListener(responsePlanHandler);
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        listeners.add(UndoableEditListener.class, listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class, listener);
    }

    private void fireUndoableEditHappened(UndoableEditEvent event) {
        EventListener[] ls = listeners.getListeners(UndoableEditListener.class);

        for (EventListener l : ls) {
            ((UndoableEditListener) l).undoableEditHappened(event);
        }
    }

    private void updateValues() {
        // Detached first so that setText below neither copies the reloaded text back into the risk
        // nor counts as user typing.
        removeListeners();

        User user = SessionManager.getInstance().getUser();
        // Each of the four widgets is enabled only when the build is not a viewer and the session
        // user may change project info on the risk's owner task.
        riskNameLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, risk.getOwnerTask()));
        editor.setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, risk.getOwnerTask()));
        riskResponsePlanLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, risk.getOwnerTask()));
        riskLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, risk.getOwnerTask()));

        String name = risk.getDescription();
        // Descriptions over 20 characters are cut to 20 plus an ellipsis, so a 25-character
        // description shows as 23 characters.
        name = (name.length() > 20) ? name.substring(0, 20) + "..." : name;
        riskNameLabel.setText(name);

        try {
            // Swing documents throw IllegalStateException when they are changed during their own
            // change notification; that case is swallowed here and the editor keeps its current
            // text.
            editor.setText(risk.getResponsePlan());
        } catch (IllegalStateException ex) {
        }

        // On the first call undoHandler is null, which EventListenerList.remove ignores.
        removeUndoableEditListener(undoHandler);
        undoHandler = new UndoHandler(((CompanyDocument) SwingCommon.getProjectDocumentManager().
                getSelectedDocument()).getUndoManager());
        addUndoableEditListener(undoHandler);
        addListeners();
    }

    private class RiskHandler implements RiskListener {

        /**
         * Only response plan changes refresh the view; all other risk data changes are ignored.
         */
        public void dataChanged(RiskEvent event) {
        }

        public void responsePlanChanged(RiskEvent event) {
            updateValues();
        }
    }

    private class ResponsePlanHandler implements FocusListener {

        /**
         * The editor text captured at focus gain, used to decide whether an edit happened.
         */
        private String oldResponsePlan = "";

        private void doIt() {
            String newResponsePlan = editor.getText();
            if (!(newResponsePlan.equals(oldResponsePlan))) {
                // By focus loss the document listener has usually already written the new text to
                // the risk, so this saved value is what lets the edit restore the text from before
                // editing.
                RiskResponsePlanEdit edit =
                        new RiskResponsePlanEdit(risk, oldResponsePlan, newResponsePlan, "05/10/2009 16:07:00");
                risk.setResponsePlan(newResponsePlan);

                // The handler is the event source, and the event goes to every registered
                // UndoableEditListener.
                UndoableEditEvent event = new UndoableEditEvent(this, edit);
                fireUndoableEditHappened(event);
            }
        }

        public void focusGained(FocusEvent event) {
            oldResponsePlan = editor.getText();
        }

        public void focusLost(FocusEvent event) {
            doIt();
        }
    }
}
