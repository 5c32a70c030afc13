/*
 * No-op LinkListener; subclasses override dataChanged only if they need it.
 */
package com.raltalin.jpm.core.event;

public class LinkAdapter implements LinkListener {

	@Override
	public void dataChanged(LinkEvent event) {

	}

}
