/*
 * Tests the undo handler on a text field through the field's action map. The textUndo and textRedo
 * actions step back and forth over text changes, and a second handler attached later starts its
 * history from the text the field already holds.
 */
package com.raltalin.jpm.ui.component.util;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;

import javax.swing.JTextField;

import org.junit.Test;

public class JTextComponentUndoHandlerTest {

    private static void run(JTextField field, String action) {
        field.getActionMap().get(action).actionPerformed(new ActionEvent(field, 0, action));
    }

    @Test
    public void undoAndRedoTypedText() {
        JTextField field = new JTextField();
        new JTextComponentUndoHandler(field);
        field.setText("plan");

        run(field, "textUndo");
        assertEquals("", field.getText());
        run(field, "textRedo");
        assertEquals("plan", field.getText());
    }

    @Test
    public void newHandlerStartsFromTheCurrentText() {
        JTextField field = new JTextField();
        new JTextComponentUndoHandler(field);
        field.setText("old project");
        // The undo below must stop at "old project". An undo that returned the empty text would
        // mean the edit made before this second handler was still in the history.
        new JTextComponentUndoHandler(field);

        run(field, "textUndo");
        assertEquals("old project", field.getText());
    }
}
