/*
 * Asks the server interface from SessionManager for the documents of the current session id. It
 * returns null instead of throwing when any of the six caught checked exceptions occurs, after
 * printing that exception's stack trace. InvalidRepositoryException is not caught and reaches the
 * caller.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.common.SessionException;
import com.raltalin.jpm.common.gwt.document.Document;
import com.raltalin.jpm.common.gwt.exception.InvalidRepositoryException;
import com.raltalin.jpm.common.gwt.exception.ProjectIOException;
import com.raltalin.jpm.common.gwt.exception.TransactionException;

import java.util.List;

public class Utils {
	
    public static List<Document> fetchDocuments() throws InvalidRepositoryException {
		try {
			SessionManager sm = SessionManager.getInstance();
		    JpmServerContainer jpmServerContainer =  SessionManager.getServerInterface();
		   return  jpmServerContainer.jpmServer.getDocuments(sm.getSessionId());
		} catch (InstantiationException e1) {
			e1.printStackTrace();  
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();  
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();  
		} catch (TransactionException e1) {
			e1.printStackTrace();  
		} catch (ProjectIOException e1) {
			e1.printStackTrace();  
		} catch(SessionException es2){
			es2.printStackTrace();   
		}
		
	// Reached only after one of the caught exceptions, so callers must treat null as a failed
	// fetch.
	return null;
   }

}
