/*
 * Shows one Risk's description and lets the user edit its response-plan text, keeping the text
 * area and the risk in step in both directions. setRisk swaps the shown risk and moves a
 * RiskListener from the old risk to the new one, so a response-plan change on the risk reloads the
 * area through updateValues. Typing goes straight into the risk through a document listener. A
 * focus listener snapshots the text on focus gain and, on focus loss, raises one
 * RiskResponsePlanEdit to the registered UndoableEditListeners.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.event.RiskEvent;
import com.raltalin.jpm.core.event.RiskListener;
import com.raltalin.jpm.ui.component.util.JTextComponentUndoHandler;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public class RiskDetailView extends JPanel {
    private Risk risk;
    private JLabel riskNameLabel;
    private JLabel riskResponsePlanLabel;
    private JTextArea riskResponsePlanArea;
    private JPanel panel;
    
    /**
     * Pushes each insert or removal into the risk, skipping the write when the text already equals
     * the risk's plan; it is live only between addListeners and removeListeners.
     */
    private DocumentListener riskResponsePlanListener;
    
    /**
     * Holds only UndoableEditListener entries, which fireUndoableEditHappened reads back by that
     * class.
     */
    private EventListenerList listeners;
    
    private ResponsePlanHandler responsePlanHandler;
    /**
     * Listener bound to the shown risk's owner's undo manager; updateValues replaces it each time
     * it runs.
     */
    private UndoHandler undoHandler;
    private RiskListener riskHandler;
    

    public RiskDetailView() {
        this.setLayout(new BorderLayout());
        listeners = new EventListenerList();
        responsePlanHandler = new ResponsePlanHandler();
        riskHandler = new RiskHandler();

        // createContents assigns the label and area fields that setRisk, updateValues and the
        // listeners all use, so it must run first.
        JComponent c = createContents();
        this.add(c, BorderLayout.CENTER);
        
        riskResponsePlanListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                if (!riskResponsePlanArea.getText().equals(risk.getResponsePlan()))
                    risk.setResponsePlan(riskResponsePlanArea.getText());
            }
            public void removeUpdate(DocumentEvent e) {
                if (!riskResponsePlanArea.getText().equals(risk.getResponsePlan()))
                    risk.setResponsePlan(riskResponsePlanArea.getText());
            }
            public void changedUpdate(DocumentEvent e) {
                
            };
        };
    }
    
    public void setRisk(Risk risk) { 
        // Detaching from the previous risk first stops its later events from reloading the view
        // after it has been replaced.
        if (this.risk != null) {
            this.risk.removeRiskListener(riskHandler);
        }
        
        this.risk = risk;
        
        if (this.risk == null) {
            // Listeners are off while the area is cleared, so setText("") reaches no risk; they
            // are reattached afterwards. A single space keeps the label's height from collapsing.
            removeListeners();
            riskNameLabel.setText(" ");
            riskResponsePlanArea.setText("");
            riskNameLabel.setEnabled(false);
            riskResponsePlanLabel.setEnabled(false);
            riskResponsePlanArea.setEnabled(false);
            addListeners();
        } else {
            updateValues();
        }
        
        if (this.risk != null) {
            this.risk.addRiskListener(riskHandler);
        }
    }
    
    private JComponent createContents() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        Insets is = new Insets(1, 1, 1, 1);
        Insets isl = new Insets(1, 5, 1, 1);
        
        riskNameLabel = new JLabel("");
        riskResponsePlanLabel = new JLabel(Common.I18N_RP.getString("risk.notes") + ":");
        // Four rows of preferred height, with the width left to the layout since columns is zero;
        // with word wrap and no horizontal scrollbar, long lines wrap at word boundaries.
        riskResponsePlanArea = new JTextArea(4, 0);
        riskResponsePlanArea.setLineWrap(true);
        riskResponsePlanArea.setWrapStyleWord(true);

        JLabel label1 = new JLabel(Common.I18N_RP.getString("risk.description") + ": ");
        label1.setFont(label1.getFont().deriveFont(Font.BOLD));
        riskNameLabel.setFont(riskNameLabel.getFont().deriveFont(Font.BOLD));
        label1.setForeground(Color.DARK_GRAY);
        riskNameLabel.setForeground(Color.DARK_GRAY);
        
        // Row 0 holds the caption and the bold name, row 1 the notes caption, and row 2 the
        // scrolling area across both columns; only row 2 has weighty 1.0 and fill BOTH, so it
        // takes all spare space.
        panel.add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, isl, 0, 0));
        panel.add(riskNameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, isl, 0, 0));
        
        panel.add(riskResponsePlanLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, isl, 0, 0));
        panel.add(new JScrollPane(riskResponsePlanArea, 
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
                new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, 
                        GridBagConstraints.LINE_START, GridBagConstraints.BOTH, is, 0, 0));
        
        return panel;
    }
    
    private void addListeners() {
        riskResponsePlanArea.getDocument().addDocumentListener(riskResponsePlanListener);
        riskResponsePlanArea.addFocusListener(responsePlanHandler);
    }
    
    private void removeListeners() {
        riskResponsePlanArea.getDocument().removeDocumentListener(riskResponsePlanListener);
        riskResponsePlanArea.removeFocusListener(responsePlanHandler);
    }
    
    public void addUndoableEditListener(UndoableEditListener listener) {
        listeners.add(UndoableEditListener.class, listener);
    }
    
    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class, listener);
    }
    
    private void fireUndoableEditHappened(UndoableEditEvent event) {
        // Listeners are called in array order on the calling thread.
        EventListener[] el = listeners.getListeners(UndoableEditListener.class);
        for (EventListener eventListener : el) {
            ((UndoableEditListener) eventListener).undoableEditHappened(event);
        }
    }
    
    private void updateValues() {
        // Listeners come off first so that the setText below neither writes back into the risk nor
        // resets the focus snapshot's meaning.
        removeListeners();
        
        riskNameLabel.setEnabled(true);
        riskResponsePlanArea.setEnabled(true);
        riskResponsePlanLabel.setEnabled(true);

        // Descriptions longer than 20 characters become their first 20 plus "...", so a
        // 25-character one shows as 23 characters; one of exactly 20 is shown whole.
        String name = risk.getDescription().length() > 20 ? risk.getDescription().substring(0, 20) + "..." : risk.getDescription();
        riskNameLabel.setText(name);

        // Swing documents throw IllegalStateException when mutated during their own listener
        // notification; the area then keeps its current text.
        try {
            riskResponsePlanArea.setText(risk.getResponsePlan());
        } catch (IllegalStateException ise) {
        }

        new JTextComponentUndoHandler(riskResponsePlanArea);
        // Swapping the handler keeps at most one UndoHandler from this view registered. On the
        // first call the field is null, which EventListenerList ignores.
        removeUndoableEditListener(this.undoHandler);
        this.undoHandler = new UndoHandler(risk.getOwner().getUndoManager());
        addUndoableEditListener(this.undoHandler);
        
        addListeners();
    }
    
    private class RiskHandler implements RiskListener {
        public void dataChanged(RiskEvent event) {
        }

        /**
         * Reloads the view whenever the risk reports a response-plan change; dataChanged is empty,
         * so other risk changes leave the view as it is.
         */
        public void responsePlanChanged(RiskEvent event) {
            updateValues();
        }
    }
    
    private class ResponsePlanHandler implements FocusListener {
        /**
         * Text captured at the last focus gain; it becomes the old value of the next edit.
         */
        private String oldResponsePlan = "";
        
        /**
         * The document listener has usually written the text into the risk already, so the edit's
         * old value comes from the snapshot, not the risk. An edit fires only when the text
         * differs from the snapshot, so focus that passes through without typing records nothing.
         */
        private void doIt() {
            final String newResponsePlan = riskResponsePlanArea.getText();
            if (!newResponsePlan.equals(oldResponsePlan)) {
                RiskResponsePlanEdit edit = new RiskResponsePlanEdit(risk, oldResponsePlan, newResponsePlan, "05/10/2009 16:07:00");
                risk.setResponsePlan(newResponsePlan);
                UndoableEditEvent event = new UndoableEditEvent(this, edit);
                fireUndoableEditHappened(event);
            }
        }
        
        public void focusGained(FocusEvent e) {
            oldResponsePlan = riskResponsePlanArea.getText();
        }

        public void focusLost(FocusEvent e) {
            doIt();
        }
        
    }
}
