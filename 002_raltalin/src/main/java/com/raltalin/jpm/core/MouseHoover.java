package com.raltalin.jpm.core;

public class MouseHoover {

    /**
     * Every object starts as NO_HOOVER.
     */
    private MouseHooverStatus mouseHoover;


    public MouseHoover() {
        mouseHoover = MouseHooverStatus.NO_HOOVER;
    }

    /**
     * Sets the 'hoover'/'space' status around the Task.
     *
     * @param mouseHoover
     *            - A MouseHooverStatus.
     */

    public void setMouseHoover(MouseHooverStatus mouseHoover) {
        this.mouseHoover = mouseHoover;
    }

    /**
     * Returns the 'hoover'/'space' status of the Task.
     *
     * @return a MouseHooverStatus.
     */

    public MouseHooverStatus getMouseHoover() {
        return mouseHoover;
    }
}
