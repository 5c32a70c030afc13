package com.raltalin.util;

/**
 * The list of listeners, by type, that the model and the user interface classes keep: the Swing
 * one, so that it can be handed to code that takes the Swing type.
 */
public class EventListenerList extends javax.swing.event.EventListenerList {
	/**
	 * Adds no members to the Swing class; it only fixes the serial version.
	 */
	private static final long serialVersionUID = 1L;
}
