package com.raltalin.util;

import java.io.Serializable;

/**
 * A width and a height, for example a window size kept in the configuration.
 */
public class SizeXY implements Serializable {
	/**
	 * An explicit value keeps this class readable from configuration written before compatible
	 * changes to it.
	 */
	private static final long serialVersionUID = 1L;

	private final int width;
	private final int height;

	public SizeXY(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
