/*
 * Reuses the Gantt project view, but its createGantt hook stores a JTrackingChart in gantt.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.ui.treetablechart.JTrackingChart;

public class JProjectViewTracking extends JProjectViewGantt {

    private static final long serialVersionUID = 1L;

    @Override
    protected void createGantt() {
        gantt = new JTrackingChart();
    }

}
