/*
 * Unchecked exception that OpenLast reports when the recent-files list is empty.
 */
package com.raltalin.jpm;

class LastOpenDocumentNoFound  extends RuntimeException{
 
	  public LastOpenDocumentNoFound(String string){
		  super(string);
	  }
}
