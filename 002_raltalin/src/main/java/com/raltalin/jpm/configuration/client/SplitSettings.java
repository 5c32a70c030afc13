package com.raltalin.jpm.configuration.client;

/**
 * The saved layout of a split pane of a view.
 */
public class SplitSettings {
}
