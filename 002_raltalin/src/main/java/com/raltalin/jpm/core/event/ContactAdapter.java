/*
 * No-op ContactListener; subclasses override dataChanged only if they need it.
 */
package com.raltalin.jpm.core.event;

public class ContactAdapter implements ContactListener {

	@Override
	public void dataChanged(ContactEvent event) {

	}

}
