/*
 * Holds a human-resource view and a material-resource view as two tabs. It passes each setProject
 * call to both, and forwards toolbar and printing requests to whichever tab is selected. Tab index
 * 0 is always the human view, and any other index means the material view. Each tab change also
 * updates the application's area view and guide panel. createContents builds both child views, so
 * it must run before setProject or any tab-dependent method.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.core.Data;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoManager;

/**
 * The resource view
 */
public class JProjectViewResources extends JProjectView implements CustomPageable {

    private static final long serialVersionUID = 1L;

    /**
     * These values match the tab indices, because the human view is added first and the material
     * view second. They can be passed to setSelectedTab.
     */
    public final static int HUMAN = 0;
    public final static int MATERIAL = 1;

    private JProjectViewHumanResource humanResourceView;
    private JProjectViewMaterialResource materialResourceView;
    private JTabbedPane tabbedPane;

    public void setProject(Task project, boolean canEdit, UndoManager undoManager) {
        // Both child views receive the same project, edit flag and undo manager as this view.
        super.setProject(project, canEdit, undoManager);
        humanResourceView.setProject(project, canEdit, undoManager);
        materialResourceView.setProject(project, canEdit, undoManager);
    }

    protected void updateDetailsAndToolbar() {
        // Nothing
    }

    protected JPanel createContents() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(0, 0, 0, 0));
        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        // The tab strip cannot take keyboard focus.
        tabbedPane.setFocusable(false);
        humanResourceView = new JProjectViewHumanResource();
        materialResourceView = new JProjectViewMaterialResource();
        tabbedPane.add(I18nTexts.I18N_RP.getString("guide.human"), humanResourceView);
        tabbedPane.add(I18nTexts.I18N_RP.getString("guide.material"), materialResourceView);
        // On every tab switch, the workspace area view is set to the resources view. The guide
        // panel then gets the action manager's data entry 3 for tab 0, or entry 4 otherwise, and
        // its title shows that data's name. The guide tree row changes (10 or 11) only when the
        // resource button is not selected.
        ChangeListener changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
                int index = sourceTabbedPane.getSelectedIndex();
                JProject jProject = SwingCommon.getApplication().getWorkspace().getJProject();
                jProject.getAreaView().setActiveView(JAreaView.DEFINE_RESOURCES);
                Data data;
                if (index == 0) {
                    data = ActionManager.getActionManager().getData(3);
                } else {
                    data = ActionManager.getActionManager().getData(4);
                }
                jProject.getGuidePanel().setData(data);
                jProject.getGuidePanel().getDetailsTitleLabel().setText(data.getName());
                if (!jProject.getResourceButton().isSelected()) {
                    if (index == 0) {
                        jProject.getGuidePanel().getTree().setSelectionRow(10);
                    } else {
                        jProject.getGuidePanel().getTree().setSelectionRow(11);
                    }
                }
            }
        };
        tabbedPane.addChangeListener(changeListener);

        panel.add(tabbedPane, BorderLayout.CENTER);
        return panel;
    }

    public int getSelectedTab() {
        // Returns -1 when no tab is selected, as JTabbedPane does.
        return tabbedPane.getSelectedIndex();
    }

    public void setSelectedTab(int i) {
        tabbedPane.setSelectedIndex(i);
    }

    public JToolBar getToolBar() {
        // The cast relies on each tab being a JProjectView, so the toolbar shown follows the
        // selected tab.
        return ((JProjectView) tabbedPane.getSelectedComponent()).getToolBar();
    }

    /* -------------------------------------------------------------------
     * CustomPageable interface
     * ------------------------------------------------------------------- */

    public int print(Graphics g, PageFormat format, int index) throws PrinterException {
        // The row header is painted white only while the table prints, then set back to the
        // look-and-feel table-header background. The return value is the table's own print result.
        if (tabbedPane.getSelectedIndex() == 0) {
            JRowHeader rowHeader = humanResourceView.getRowHeader();
            rowHeader.setBackground(Color.WHITE);
            int value = humanResourceView.getResourceTable().print(g, format, index);
            rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
            return value;
        } else {
            JRowHeader rowHeader = materialResourceView.getRowHeader();
            rowHeader.setBackground(Color.WHITE);
            int value = materialResourceView.getResourceTable().print(g, format, index);
            rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
            return value;
        }
    }

    public int getNumberOfPages() {
        // This and the following printing methods all choose by the selected index in the same
        // way: 0 delegates to the human table, any other value to the material table.
        if (tabbedPane.getSelectedIndex() == 0) {
            return humanResourceView.getResourceTable().getNumberOfPages();
        } else {
            return materialResourceView.getResourceTable().getNumberOfPages();
        }
    }

    public Dimension getPrintSize() {
        if (tabbedPane.getSelectedIndex() == 0) {
            return humanResourceView.getResourceTable().getPrintSize();
        } else {
            return materialResourceView.getResourceTable().getPrintSize();
        }
    }

    public PageFormat getPageFormat(int index) throws IndexOutOfBoundsException {
        if (tabbedPane.getSelectedIndex() == 0) {
            return humanResourceView.getResourceTable().getPageFormat(index);
        } else {
            return materialResourceView.getResourceTable().getPageFormat(index);
        }
    }

    public Printable getPrintable(int index) throws IndexOutOfBoundsException {
        if (tabbedPane.getSelectedIndex() == 0) {
            return humanResourceView.getResourceTable().getPrintable(index);
        } else {
            return materialResourceView.getResourceTable().getPrintable(index);
        }
    }

    public int getHorizontalNumberOfPages() {
        if (tabbedPane.getSelectedIndex() == 0) {
            return humanResourceView.getResourceTable().getHorizontalNumberOfPages();
        } else {
            return materialResourceView.getResourceTable().getHorizontalNumberOfPages();
        }
    }

    public int getVerticalNumberOfPages() {
        if (tabbedPane.getSelectedIndex() == 0) {
            return humanResourceView.getResourceTable().getVerticalNumberOfPages();
        } else {
            return materialResourceView.getResourceTable().getVerticalNumberOfPages();
        }
    }

    /**
     * Gives direct access to the child views regardless of which tab is selected.
     */
    public JProjectViewHumanResource getHumanResourceView(){
        return humanResourceView;
    }

    public JProjectViewMaterialResource getMaterialResourceView() {
        return materialResourceView;
    }
}
