/*
 * Reopens the most recently used document from the configuration's MRU list, opening it through
 * the document manager on the EDT and then storing its folder as the current directory. execute()
 * runs run() on the caller's thread and returns the recorded failure, or null on success. An empty
 * list yields a LastOpenDocumentNoFound instead of an attempt.
 */
package com.raltalin.jpm;

import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.ui.UIManager;

import java.io.File;

import javax.swing.SwingUtilities;

class OpenLast implements Runnable{
	
	/**
	 * Stays null on success; set by the EDT task, by the outer catch, or by the empty-list branch.
	 */
	private Throwable exception;
	
	@Override
	public void run(){
		 ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased)SwingCommon.getConfiguration();
		 LOGGER.log("Open last document");
		 Storage[] files = (Storage[])(Storage[])clientConfiguration.getValue(ConfigurationSetting.MRU_FILES);
		 // Entry 0 of the MRU list is treated as the last opened document.
		 if (files.length > 0){
			 String fileName = files[0].getAbsolutePath();
			 final File file = new File(fileName);
			 
		     final DocumentManager pdm = SwingCommon.getProjectDocumentManager();
		     try {
		         SwingUtilities.invokeAndWait(new Runnable(){
		               public void run(){
		                 try{
					            // If opening fails, CURRENT_DIR is left unchanged, the failure is
					            // recorded for execute(), and the startup action is reset to 0.
					            pdm.open(new Storage(file));	
					            ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased)SwingCommon.getConfiguration();
					            clientConfiguration.setValue(ConfigurationSetting.CURRENT_DIR, file.getParent());
		                	}
		                    catch (Throwable de){
		                    	exception = de;
		                    	LOGGER.logException("Exception openning document", de);
			                    UIManager.getInstance().setStartupAction(0);
		 	                }
		                }
		              });
		     } catch (Throwable de){
		    	 // Catches failures of the hand-off itself, such as the waiting thread being
		    	 // interrupted.
		    	 exception = de;
		         LOGGER.logException("Exception openning document", de);
		     }   
		 }
		 else{
			 exception = new LastOpenDocumentNoFound("Last open document not found");
		 }
	}
	
	public Throwable execute(){
		run();
		return exception;
	}
	
}
