/*
 * Combines the client and company callbacks into one listener type.
 */
package com.raltalin.jpm.core.event;

public interface ClientManagerListener extends ClientListener, CompanyListener {

}
