package com.raltalin.jpm.ui.treetablechart.mouse;

/**
 * <code>MouseInteractionListener</code>s are used to distinguish starting and
 * ending a mouse interaction on a {@link com.raltalin.jpm.ui.treetablechart.JChartArea JChartArea}.
 * 
 */
public interface MouseInteractionListener {

	/**
	 * Starts the given mouse interaction.
	 * 
	 * @param interaction
	 *            the started MouseInteraction.
	 */
	public void startMouseInteraction(MouseInteraction interaction);

	/**
	 * Ends the given mouse interaction.
	 * 
	 * @param interaction
	 *            the ended MouseInteraction.
	 */
	public void endMouseInteraction(MouseInteraction interaction);
}
