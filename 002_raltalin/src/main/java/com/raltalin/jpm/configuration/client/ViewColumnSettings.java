package com.raltalin.jpm.configuration.client;

/**
 * The saved settings of one column of a view.
 */
public class ViewColumnSettings {
}
