package com.raltalin.util;

/**
 * an automatic synchronizable structure of operation done
 * once you created it, use waitDone() to block until done is signaled and
 * notifyDone() when the waiting operation can start the task
 */
public class SynchronizedDone {
	private boolean done = false;

	
	public void waitDone() throws InterruptedException {
		System.out.println(" waiting do be done");
		synchronized(this){
			// The loop guards against spurious wakeups; once done is set it is never cleared, so
			// later waiters return at once.
			while (!done){
				System.out.println();
				System.out.println();
				System.out.println();
				System.out.println(" BLOCKED IN waiting do be done");
				wait();
			}
		}
	}
	
	public void notifyDone(){
		synchronized (this) {
			done = true;
			notifyAll();
		}
	}
}
