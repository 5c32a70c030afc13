package com.raltalin.jpm.ui.treetablechart.mouse;

import com.raltalin.jpm.core.MouseHoover;

/**
 * Decides whether the element under the mouse may be highlighted as the place where a drag
 * (such as a new link) ends.
 */
interface ValidMouseLandDestination {

	/**
	 * True when the hovered element may be highlighted as the drag's end.
	 */
	public boolean validMouseLandDestination(MouseHoover mouseHoover);
}
