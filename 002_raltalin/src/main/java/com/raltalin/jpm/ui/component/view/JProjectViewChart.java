package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JZoomDropDownButton;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleAdapter;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleListener;

/**
 * A view that needs to keep in sync the zoom buttons with the enable / disable
 * state... based on the current settings.
 */
public abstract class JProjectViewChart extends JProjectView {

    /** The serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The buttons to handle zoom events. */
    protected JZoomDropDownButton zoomInButton, zoomOutButton;

    /** The time scale listener. */
    protected TimeScaleListener timeScaleHandler = new TimeScaleHandler();

    /**
     * Handles the time scale events.
     */
    protected class TimeScaleHandler extends TimeScaleAdapter {

        /**
         * Updates the state of the zoom tool bar buttons
         * 
         * @param event
         *            TimeScaleEvent
         */
        public void timeScaleChanged(TimeScaleEvent event) {
            // The event source is taken to be the TimeScaleManager that changed.
            final TimeScaleManager timeScaleManager = (TimeScaleManager) event
                    .getSource();
            // The buttons follow the current zoom limits: each is disabled when no further zoom in
            // that direction is possible.
            JProjectViewChart.this.zoomInButton.setEnabled(timeScaleManager.canZoomIn());
            JProjectViewChart.this.zoomOutButton.setEnabled(timeScaleManager.canZoomOut());
        }
    }

    /**
     * Sets scale manager to the chart.
     *     
     * @param timeScaleManager
     *            TimeScaleManager
     */
    protected abstract void setScaleManager(TimeScaleManager timeScaleManager);
}
