/*
 * Loads a list of views on a SwingWorker background thread by asking the project's area view for
 * each view's component, and advances an optional splash screen when a view is slow to load. A
 * caller can stop the loop between views with interrupt(). A caller can also block in waitDone()
 * until done() has run; done() sets a flag and wakes waiters under this worker's own monitor.
 */
package com.raltalin.jpm;

import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.component.Splash;

import javax.swing.SwingWorker;

/**
 * Background worker for views loading data
 */

class BackgroundViewInitalizer extends SwingWorker<Void, Void> {
	private String[] views;
	/**
	 * Checked once per view before it loads, so an interrupt takes effect only at the next view
	 * and never cuts a view short.
	 */
	private boolean signalInterrupt;
	/**
	 * Guarded by this object's monitor and set only in done(), which lets waitDone() return.
	 */
	private boolean done = false;
	private Splash splashScreen;
	
	public BackgroundViewInitalizer(String[] views){
		this.views = views;
	}
	
	public BackgroundViewInitalizer(String[] views, Splash splashScreen){
		this.views = views;
		this.splashScreen = splashScreen;
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		Thread.yield();
		LOGGER.log("worker started ");
		long start = 0;
		long end = 0;
		long time = 0;
		JApplication jApplication = SwingCommon.getApplication();	
		JProject jproject = jApplication.getWorkspace().getJProject();
		try {
			int i = 0;
			for (String view : views){
				LOGGER.log("initializing view in background : " +  view);
				
				if (signalInterrupt){
					LOGGER.log("interrupted ....");	
					return null;
				}

				start = System.currentTimeMillis();
				jproject.getAreaView().getViewComponent(view);
				end = System.currentTimeMillis();
	
				time = end - start;
				// Only views taking over 50 ms count: a view that loads in 80 ms advances the
				// splash by 5 steps, one that loads in 30 ms does not.
				if (splashScreen != null && time > 50)
					splashScreen.increaseStep(5);
			}
		}
		catch (Exception ex){
			// An exception skips all remaining views, but the method still returns normally, so
			// done() runs and waiters wake up.
			LOGGER.logException("Error loading seetings", ex);
		}
		
		LOGGER.log("worker ending");	

		return null;
	}

	public void interrupt(){
		signalInterrupt = true;
	}
	 @Override
	    protected void done() {
		 LOGGER.log("notifying worker is done");	
		 
		 synchronized (this) {
			 done = true;
			 notifyAll();
		 }
		 
		 LOGGER.log("worker done");	
	 }
	 
	 public void waitDone(){
		 synchronized (this) {
			 // Looping on the flag covers both spurious wakeups and the case where done() already
			 // ran, in which case no wait happens at all.
			 while (!done) {
				 try {
					 wait();
				 } catch (InterruptedException e) {
					 e.printStackTrace();
				 }
			 }
		 }
	 }
}
