/*
 * Builds the side panel of the print preview. It holds buttons bound to the print, print-to, page
 * setup and print settings actions, plus a settings group with a time-scale combo, a zoom slider
 * and from/to date pickers, shown only for the Gantt, task sheet and resource sheet views. Each
 * setting change writes to the shared PrintManager or to the chart's TimeScaleManager. It then
 * makes the owning JPrintPreview recompute its pages, return to index 0 and render again.
 * setPageable() loads the interval, scale list and visibility for a view, and the listeners read
 * the pageable stored there.
 */
package com.raltalin.jpm.print;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.component.JCustomDatePicker;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.component.view.JProjectViewResourceSheet;
import com.raltalin.jpm.ui.component.view.JProjectViewTaskSheet;
import com.raltalin.jpm.ui.treetablechart.JTreeTableChart;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRendererCombination;
import com.standbysoft.component.date.DefaultDateSelectionModel;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class JPrintPreviewOptions extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Date pickers for the print interval; their listeners keep from strictly before to and
     * tighten each other's allowed bounds.
     */
    private JDatePicker from;
    private JDatePicker to;
    private JComboBox scaleCombo;
    private JSlider zoomSlider;
    /**
     * Slider value last applied to the time scale, so each slider release zooms only by the
     * difference from it.
     */
    private int referenceSlider;
    private JPrintPreview preview;
    private JPanel settingsPanel;

    /**
     * View being previewed; getChartArea() and the visibility of settingsPanel depend on its type.
     */
    private CustomPageable pageable;

    public JPrintPreviewOptions(JPrintPreview preview) {
        super();
        this.preview = preview;
        init();
    }

    public void setPageable(final CustomPageable pageable) {
        this.pageable = pageable;

        // Only these three view types have a chart whose scale and zoom can be changed here.
        if (pageable instanceof JProjectViewGantt || pageable instanceof JProjectViewTaskSheet || pageable instanceof JProjectViewResourceSheet) {
            settingsPanel.setVisible(true);
        } else {
            settingsPanel.setVisible(false);
        }

        // Before each date is set, that picker's bound is cleared, then set again from
        // PrintManager, so a bound left from the earlier interval cannot constrain the new
        // selection. Afterwards from may not pass the end, and to may not precede the start.
        PrintManager pm = PrintManager.getInstance();

        ((DefaultDateSelectionModel) from.getDateSelectionModel()).setMaximumAllowed(null);
        from.setSelectedDate(pm.getStartInterval());
        ((DefaultDateSelectionModel) from.getDateSelectionModel()).setMaximumAllowed(pm.getEndInterval());

        ((DefaultDateSelectionModel) to.getDateSelectionModel()).setMinimumAllowed(null);
        to.setSelectedDate(pm.getEndInterval());
        ((DefaultDateSelectionModel) to.getDateSelectionModel()).setMinimumAllowed(pm.getStartInterval());

        // Without a chart the combo and slider keep their previous content, but the settings panel
        // is hidden in that case anyway.
        JTreeTableChart chart = getChartArea();
        if (chart != null) {
            TimeScaleManager timeScaleManager = chart.getArea().getTimeScaleManager();
            Vector<String> scales = new Vector<String>();
            // Each scale combination is named by its bottom renderer, so combo index i matches
            // combination i and the scale cursor selected below.
            for (int i = 0; i < timeScaleManager.getScaleCombinationLength(); i++) {
                TimeScaleRendererCombination combination = timeScaleManager.getScaleCombination(i);
                scales.add(combination.getBottomRenderer().getName());
            }
            scaleCombo.setModel(new DefaultComboBoxModel(scales));
            scaleCombo.setSelectedIndex(timeScaleManager.getCurrentScaleCursor());
            // referenceSlider is reset before the slider, so any change event fired by setValue(0)
            // computes a shift of 0.
            referenceSlider = 0;
            zoomSlider.setValue(0);
        }
    }

    /**
     * Returns the chart of the view, or null for any other pageable; every caller checks for null.
     */
    private JTreeTableChart getChartArea() {
        if (pageable instanceof JProjectViewGantt) {
            return ((JProjectViewGantt) pageable).getGantt();
        } else if (pageable instanceof JProjectViewTaskSheet) {
            return ((JProjectViewTaskSheet) pageable).getTaskSheet();
        } else if (pageable instanceof JProjectViewResourceSheet) {
            return ((JProjectViewResourceSheet) pageable).getResourceSheet();
        } else {
            return null;
        }
    }

    private void init() {
        // Declared final so the anonymous listeners below can call it.
        final PrintManager pm = PrintManager.getInstance();
        setLayout(new GridBagLayout());

        Insets insets = new Insets(5, 5, 5, 5);

        ActionManager actionManager = ActionManager.getActionManager();

        // Row 0 holds the two print buttons; row 1 holds the page setup button, aligned right in
        // column 1.
        add(new JButton(actionManager.getAction(ActionID.FILE_PRINT)),
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.LINE_START,
                                   GridBagConstraints.NONE,
                                   insets, 0, 0));

        add(new JButton(actionManager.getAction(ActionID.FILE_PRINT_TO)),
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.LINE_START,
                                   GridBagConstraints.NONE,
                                   insets, 0, 0));

        add(new JButton(actionManager.getAction(ActionID.FILE_PAGE_SETUP)),
            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.LINE_END,
                                   GridBagConstraints.NONE,
                                   insets, 0, 0));


        // A 2x2 etched panel, stretched horizontally with 50 pixels of internal padding, serves as
        // a divider line; the same size is reused for the second divider.
        JPanel separatorPanel1 = new JPanel();
        separatorPanel1.setBorder(BorderFactory.createEtchedBorder());
        Dimension dim = new Dimension(2, 2);
        separatorPanel1.setMinimumSize(dim);
        separatorPanel1.setMaximumSize(dim);
        separatorPanel1.setPreferredSize(dim);

        add(separatorPanel1,
            new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                                   GridBagConstraints.LINE_START,
                                   GridBagConstraints.HORIZONTAL,
                                   insets, 50, 0));

        // Failures from setEmptySelectionAllowed are only logged, so the picker is still built and
        // used.
        from = new JCustomDatePicker(false);
        try {
            from.setEmptySelectionAllowed(false);
        } catch (Exception e) {
            LOGGER.logException("Error:", e);
        }
        from.setEmptySelectionText("");
        from.addDateSelectionListener(new DateSelectionAdapter() {
            public void dateSelectionChanged(DateSelectionEvent event) {
                // A start date on or after the current end is ignored, so PrintManager keeps start
                // strictly before end; an accepted date also becomes the earliest date the to
                // picker allows.
                if (event.getFirstDate().before(to.getSelectedDate())) {
                    pm.setStartInterval(event.getFirstDate());
                    ((DefaultDateSelectionModel) to.getDateSelectionModel()).setMinimumAllowed(event.getFirstDate());

                    // The preview rebuilds its pages for the new interval and returns to the first
                    // page before rendering.
                    preview.computePages();
                    preview.setPageIndex(0);
                    preview.renderPage();
                }
            }
        });


        to = new JCustomDatePicker(false);
        try {
            to.setEmptySelectionAllowed(false);
        } catch (Exception e) {
            LOGGER.logException("Error:", e);
        }
        to.setEmptySelectionText("");
        to.addDateSelectionListener(new DateSelectionAdapter() {
            public void dateSelectionChanged(DateSelectionEvent event) {
                // This mirrors the from listener: an end date on or before the start is ignored,
                // and otherwise it becomes the latest date the from picker allows.
                if (event.getFirstDate().after(from.getSelectedDate())) {
                    pm.setEndInterval(event.getFirstDate());
                    ((DefaultDateSelectionModel) from.getDateSelectionModel()).setMaximumAllowed(event.getFirstDate());

                    preview.computePages();
                    preview.setPageIndex(0);
                    preview.renderPage();
                }
            }
        });


        scaleCombo = new JComboBox();
        scaleCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Switching scale selects the combination with the same index. It then puts the
                // slider and its reference back to 0, so the next slider move is measured on the
                // new scale.
                JTreeTableChart chart = getChartArea();
                if (chart != null) {
                    getChartArea().getArea().getTimeScaleManager().setCurrentScaleCursor(scaleCombo.getSelectedIndex());
                    referenceSlider = 0;
                    zoomSlider.setValue(0);
                    preview.computePages();
                    preview.setPageIndex(0);
                    preview.renderPage();
                }
            }
        });

        // Range 0 to 1000; the value is relative, and only differences from referenceSlider are
        // passed to zoom.
        zoomSlider = new JSlider(0, 1000);
        zoomSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                JSlider source = (JSlider) e.getSource();
                // Acts only once dragging ends, so one drag causes one zoom and one page rebuild.
                if (!source.getValueIsAdjusting()) {
                    JTreeTableChart chart = getChartArea();
                    if (chart != null) {
                        // For example, moving from 300 to 200 with a reference of 300 gives a
                        // shift of -100, and the reference then becomes 200.
                        int shift = source.getValue() - referenceSlider;
                        getChartArea().getArea().getTimeScaleManager().zoom(shift, 1600, false);
                        referenceSlider = source.getValue();
                        preview.computePages();
                        preview.setPageIndex(0);
                        preview.renderPage();
                    }
                }
            }
        });

        // settingsPanel wraps the scale group so setPageable() can hide or show it as a whole.
        settingsPanel = new JPanel(new GridBagLayout());

        JPanel scalePanel = new JPanel(new GridBagLayout());
        scalePanel.setBorder(new TitledBorder(I18nTexts.I18N_RP.getString("show.gantt.viewChartSettings")));
        JLabel scaleLabel = new JLabel(I18nTexts.I18N_RP.getString("print.scale"));
        JLabel zoomLabel = new JLabel(I18nTexts.I18N_RP.getString("print.zoom"));
        scalePanel.add(scaleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                          GridBagConstraints.LINE_START,
                                                          GridBagConstraints.NONE,
                                                          insets, 0, 0));
        scalePanel.add(scaleCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                          GridBagConstraints.LINE_START,
                                                          GridBagConstraints.NONE,
                                                          insets, 0, 0));
        scalePanel.add(zoomLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.LINE_START,
                                                         GridBagConstraints.NONE,
                                                         insets, 0, 0));
        // The slider takes the combo's preferred size as its starting size, while it also
        // stretches horizontally in its cell.
        zoomSlider.setPreferredSize(scaleCombo.getPreferredSize());
        scalePanel.add(zoomSlider, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                                          GridBagConstraints.LINE_START,
                                                          GridBagConstraints.HORIZONTAL,
                                                          insets, 0, 5));

        // The from/to pickers sit in their own two-row grid, placed in row 2 of the scale group
        // below the scale and zoom controls.
        JPanel toFromPanel = new JPanel(new GridBagLayout());
        toFromPanel.add(new JLabel(I18nTexts.I18N_RP.getString("print.from") + ':'),
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.LINE_START,
                                               GridBagConstraints.NONE,
                                               insets, 0, 0));
        toFromPanel.add(from, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                     GridBagConstraints.LINE_START,
                                                     GridBagConstraints.NONE,
                                                     insets, 0, 0));
        toFromPanel.add(new JLabel(I18nTexts.I18N_RP.getString("print.to") + ':'),
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.LINE_START,
                                               GridBagConstraints.NONE,
                                               insets, 0, 0));
        toFromPanel.add(to, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.LINE_START,
                                                   GridBagConstraints.NONE,
                                                   insets, 0, 0));

        scalePanel.add(toFromPanel, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0,
                                                           GridBagConstraints.LINE_START,
                                                           GridBagConstraints.NONE,
                                                           insets, 0, 5));

        settingsPanel.add(scalePanel, new GridBagConstraints(0, 2, 4, 1, 1.0, 0.0,
                                                              GridBagConstraints.LINE_START,
                                                              GridBagConstraints.HORIZONTAL,
                                                              insets, 0, 0));


        // Row 3 holds the settings group; rows 4 and 7 to 9 have no components and take no space
        // in GridBagLayout.
        add(settingsPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0,
                                                        GridBagConstraints.LINE_START,
                                                        GridBagConstraints.HORIZONTAL,
                                                        insets, 0, 0));


        final JSpinner jsTop = new JSpinner(new SpinnerNumberModel(pm.getTop(), 0, 256, 1));
        final JSpinner jsBottom = new JSpinner(new SpinnerNumberModel(pm.getBottom(), 0, 128, 1));
        jsTop.setValue(pm.getTop());
        jsBottom.setValue(pm.getBottom());

        JPanel separatorPanel2 = new JPanel();
        separatorPanel2.setBorder(BorderFactory.createEtchedBorder());
        separatorPanel2.setMinimumSize(dim);
        separatorPanel2.setMaximumSize(dim);
        separatorPanel2.setPreferredSize(dim);


        add(separatorPanel2,
            new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
                                   GridBagConstraints.LINE_START,
                                   GridBagConstraints.HORIZONTAL,
                                   insets, 50, 0));


        // The print settings button sits aligned right below the second divider.
        add(new JButton(ActionManager.getActionManager().getAction(ActionID.PRINT_SETTINGS)),
            new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.LINE_END,
                                   GridBagConstraints.NONE,
                                   insets, 0, 0));

        // An empty panel with both weights at 1.0 in row 10 takes the remaining space, keeping the
        // controls packed at the top.
        add(new JPanel(),
            new GridBagConstraints(0, 10, 2, 1, 1.0, 1.0,
                                   GridBagConstraints.LINE_START,
                                   GridBagConstraints.BOTH,
                                   insets, 0, 0));
        // The main window stays hidden while the preview is open
        SwingCommon.getApplication().setVisible(false);
    }
}
