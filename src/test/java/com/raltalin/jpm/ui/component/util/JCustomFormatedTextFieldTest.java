/*
 * Checks that a custom formatted text field holding a formatted number keeps its whole text
 * selected when a focus-gained event arrives after selectAll, the state a table cell editor starts
 * in.
 */
package com.raltalin.jpm.ui.component.util;

import static org.junit.Assert.assertEquals;

import java.awt.event.FocusEvent;
import java.text.NumberFormat;

import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

import org.junit.Test;

public class JCustomFormatedTextFieldTest {

    @Test
    public void focusGainedKeepsTheSelectionTheTableEditorStartsWith() {
        JCustomFormatedTextField field = new JCustomFormatedTextField();
        field.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(NumberFormat.getIntegerInstance())));
        field.setValue(12L);
        field.selectAll();

        // Calling processFocusEvent directly delivers the event without a shown window or a real
        // focus change.
        field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_GAINED));

        assertEquals("12", field.getSelectedText());
    }
}
