/*
 * Activates the view saved as active in the application's view settings and captures its
 * component, doing the Swing work on the event dispatch thread. execute() calls run() on the
 * caller's thread, which blocks in invokeAndWait until the EDT task has set jView, and then
 * returns it.
 */
package com.raltalin.jpm;

import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.component.JProjectView;

import javax.swing.SwingUtilities;

/**
 * Instantiates current view on EDT thread
 */
class InstantiateCurrentView  implements Runnable{
	/**
	 * Written on the EDT and read by execute() only after invokeAndWait returns; it stays null if
	 * no active view is saved or loading fails.
	 */
	JProjectView jView;
	@Override
	 public void run(){
		 try {
			 		
			 final Runnable updateRun = new Runnable() {
				 public void run() {
					 LOGGER.log("start loading current view: ");	
					 JApplication jApplication = SwingCommon.getApplication();	
					 long start = System.currentTimeMillis();
					 long end = 0;
					 long time = 0;
					 JProject jproject = jApplication.getWorkspace().getJProject();
					 String activeView = jApplication.getApplicationViewsSettings().getActiveView();
					 if (activeView != null){
						 jproject.getAreaView().setActiveView(activeView);
						 jproject.deselectViewButtons();
						 // also hides the navigation of the guide's details panel
						 jproject.getGuidePanel().disableNavigation();
						 jView = jproject.getAreaView().getActiveViewComponent();			
						 jproject.updateToolbar(jView);
					 }
					 
					 end = System.currentTimeMillis();
					 time = end - start;
					 LOGGER.log("done current view in: " + time);	
					 
				 }
			 };
			 
			 // Blocks until updateRun finishes, so this must not be called from the EDT itself; an
			 // exception thrown inside updateRun reaches the catch below wrapped.
			 SwingUtilities.invokeAndWait(updateRun);
		 } catch (Exception e) {
			 LOGGER.logException("Exception loading current view: " , e);
		 }
	 }
	 
	public JProjectView execute(){
		run();
		return jView;
	}
}
