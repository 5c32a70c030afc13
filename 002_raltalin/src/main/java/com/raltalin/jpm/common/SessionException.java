/*
 * Checked exception that carries only a message and has no no-argument constructor.
 */
package com.raltalin.jpm.common;

public class SessionException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public SessionException(String msg){
		super(msg);
	}
}
