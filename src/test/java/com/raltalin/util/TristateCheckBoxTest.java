/*
 * Checks the state cycle of TristateCheckBox under doClick. With tristate left on, a new box goes
 * to SELECTED, then DONT_CARE (where isSelected is false), then NOT_SELECTED. With tristate off,
 * clicks starting from DONT_CARE only toggle between SELECTED and NOT_SELECTED.
 */
package com.raltalin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TristateCheckBoxTest {

    @Test
    public void clicksGoThroughDontCareWhileTristateIsEnabled() {
        TristateCheckBox box = new TristateCheckBox("x");

        box.doClick();
        assertEquals(TristateCheckBox.SELECTED, box.getState());
        box.doClick();
        assertEquals(TristateCheckBox.DONT_CARE, box.getState());
        assertFalse(box.isSelected());
        box.doClick();
        assertEquals(TristateCheckBox.NOT_SELECTED, box.getState());
    }

    @Test
    public void clicksOnlyToggleWhileTristateIsDisabled() {
        TristateCheckBox box = new TristateCheckBox("x");
        box.setTristateEnabled(false);
        // DONT_CARE is set directly, so the first click shows where the disabled cycle goes from
        // that state.
        box.setState(TristateCheckBox.DONT_CARE);

        box.doClick();
        assertEquals(TristateCheckBox.SELECTED, box.getState());
        box.doClick();
        assertEquals(TristateCheckBox.NOT_SELECTED, box.getState());
    }
}
