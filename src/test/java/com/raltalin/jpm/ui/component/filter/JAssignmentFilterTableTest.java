package com.raltalin.jpm.ui.component.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.model.AssignmentFilterTableModel;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The resource table of the assignment filter dialog: check boxes start from the filter's
 * resources and the selection is read back in table order; and the compound filter dialog takes a
 * close from its title bar as Cancel.
 */
public class JAssignmentFilterTableTest {

    @BeforeClass
    public static void bundles() {
        I18nTexts.initI18N();
    }

    @Test
    public void ticksAreReadBackInTableOrderWithoutTouchingTheFilterList() {
        Resource ann = new HumanResource(1);
        Resource bob = new HumanResource(2);
        Resource cid = new HumanResource(3);
        Resource gone = new HumanResource(4);
        List<Resource> selected = new ArrayList<Resource>(Arrays.asList(cid, gone));

        JAssignmentFilterTable table = new JAssignmentFilterTable(Arrays.asList(ann, bob, cid), selected);
        AssignmentFilterTableModel model = (AssignmentFilterTableModel) table.getModel();

        // a resource of the filter that is no longer offered is not selected
        assertEquals(Arrays.asList(cid), model.getSelectedResources());
        assertEquals(Boolean.TRUE, model.getValueAt(2, 0));

        model.setValueAt(Boolean.TRUE, 0, 0);
        model.setValueAt(Boolean.TRUE, 0, 0);
        model.setValueAt(Boolean.FALSE, 2, 0);
        model.setValueAt(Boolean.TRUE, 1, 0);
        assertEquals(Arrays.asList(ann, bob), model.getSelectedResources());
        // the filter's own list changes only when the dialog takes the selection
        assertEquals(Arrays.asList(cid, gone), selected);
    }

    @Test
    public void compoundFilterDialogClosedFromItsTitleBarIsCancelled() {
        final JCompoundFilterDialog dialog = new JCompoundFilterDialog(null, null, "", new ArrayList<Filter>(), new ArrayList<Filter>());
        Timer close = new Timer(50, e -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        close.start();
        dialog.setVisible(true);
        close.stop();
        assertTrue(dialog.isCanceled());
        dialog.dispose();
    }
}
