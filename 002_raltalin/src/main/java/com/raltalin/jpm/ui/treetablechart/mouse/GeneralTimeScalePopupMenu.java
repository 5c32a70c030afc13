/*
 * Builds the popup menu shared by the chart areas: zoom in and zoom out items plus a Go To submenu
 * that moves the time scale's focus to the project start, the project finish, today or a date
 * picked in a dialog. Every item acts on the time scale manager of the chart area given to the
 * constructor. As a TimeScaleListener, the menu re-reads canZoomIn and canZoomOut whenever the
 * time scale changes, so the zoom items are disabled once a zoom limit is reached.
 * ChartArea.createPopups registers it with the manager; without that registration, the enabled
 * states would stay as they were at construction.
 */
package com.raltalin.jpm.ui.treetablechart.mouse;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JDateDialog;
import com.raltalin.jpm.ui.treetablechart.JChartArea;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class GeneralTimeScalePopupMenu extends JPopupMenu implements TimeScaleListener {

    private static final long serialVersionUID = 1L;

    protected final JMenuItem zoomInItem;

    protected final JMenuItem zoomOutItem;

    /**
     * Date picker for the "Go To date" item; it stays null until that item is first used, and then
     * the one instance is reused for every later use.
     */
    private JDateDialog dateSelectionDialog;

    /**
     * Chart area whose time scale manager and project all menu actions read at click time rather
     * than at construction.
     */
    protected JChartArea area;

    public GeneralTimeScalePopupMenu(JChartArea area) {
        this.area = area;

        zoomInItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("zoomIn"), new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/ZoomIn16.gif")));
        zoomInItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("zoomIn.tooltip"));
        // This only sets the starting state; afterwards timeScaleChanged keeps it in step with the
        // manager.
        zoomInItem.setEnabled(area.getTimeScaleManager().canZoomIn());
        zoomInItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                GeneralTimeScalePopupMenu.this.area.getTimeScaleManager().zoomIn();
            }
        });
        add(zoomInItem);

        zoomOutItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("zoomOut"), new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/ZoomOut16.gif")));
        zoomOutItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("zoomOut.tooltip"));
        zoomOutItem.setEnabled(area.getTimeScaleManager().canZoomOut());
        zoomOutItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                GeneralTimeScalePopupMenu.this.area.getTimeScaleManager().zoomOut();
            }
        });
        add(zoomOutItem);

        JMenu goToMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("goTo"));

        JMenuItem beginProjectItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("goTo.projectStart"));
        beginProjectItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The project start date is read on each click, so the menu follows later changes
                // to the project's dates.
                GeneralTimeScalePopupMenu.this.area.getTimeScaleManager().focusOnDate(GeneralTimeScalePopupMenu.this.area.getProject().getStartDate());
            }
        });
        goToMenu.add(beginProjectItem);

        JMenuItem endProjectItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("goTo.projectFinish"));
        endProjectItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                GeneralTimeScalePopupMenu.this.area.getTimeScaleManager().focusOnDate(GeneralTimeScalePopupMenu.this.area.getProject().getEndDate());
            }
        });
        goToMenu.add(endProjectItem);

        JMenuItem currentDateItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("goTo.currentDate"));
        currentDateItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // A fresh Date gives the moment of the click, not the time the menu was built.
                GeneralTimeScalePopupMenu.this.area.getTimeScaleManager().focusOnDate(new Date());
            }
        });
        goToMenu.add(currentDateItem);

        JMenuItem dateSelectionItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("goTo.date") + "...");
        dateSelectionItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The dialog is built lazily on the first click, with the application as owner.
                if (dateSelectionDialog == null)
                    dateSelectionDialog = new JDateDialog(SwingCommon.getApplication());
                // The picker is seeded with the current focus date, so a reused dialog does not
                // show the date from its last use.
                dateSelectionDialog.getMonthView().setSelectedDate(GeneralTimeScalePopupMenu.this.area.getTimeScaleManager().getFocusDate());
                dateSelectionDialog.setLocationRelativeTo(dateSelectionDialog.getOwner());
                dateSelectionDialog.setVisible(true);
                // The chosen date is read only after setVisible returns, so the focus moves to
                // whatever the dialog holds once that call comes back.
                GeneralTimeScalePopupMenu.this.area.getTimeScaleManager().focusOnDate(dateSelectionDialog.getSelectedDate());
            }
        });
        goToMenu.add(dateSelectionItem);

        add(goToMenu);
    }

    public void timeScaleChanged(TimeScaleEvent e) {
        // The event source is cast to TimeScaleManager, so the event must come from that manager
        // or the cast fails.
        TimeScaleManager tsm = (TimeScaleManager) e.getSource();
        zoomInItem.setEnabled(tsm.canZoomIn());
        zoomOutItem.setEnabled(tsm.canZoomOut());
    }

    /**
     * The remaining listener callbacks do nothing; only timeScaleChanged affects this menu.
     */
    public void zoomOutWillChange(TimeScaleEvent e) {
    }

    public void focusOnDateChanged(TimeScaleEvent e) {
    }

    public void focusDateChanged(TimeScaleEvent e) {
    }

    public void zoomInChanged(TimeScaleEvent e) {
    }

    public void zoomOutChanged(TimeScaleEvent e) {
    }

    public void shiftChanged(TimeScaleEvent e) {
    }
}
