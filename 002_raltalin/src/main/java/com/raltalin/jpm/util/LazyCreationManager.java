/*
 * Loads the JVM's locale list into I18nManager.availableLocales on a minimum-priority background
 * thread, so the caller returns at once. The assignment is made while holding localesLock, and
 * notifyAll then wakes any thread waiting on that lock.
 */
package com.raltalin.jpm.util;

import com.raltalin.jpm.i18n.I18nManager;

import java.util.Locale;

public class LazyCreationManager {

    public static Object localesLock = new Object();
    
    public static void createAvalaibleLocales() {
        Thread avaialbleLocalesThread = new Thread(
            new Runnable() {
                public void run() {
                    synchronized(localesLock) {
                        I18nManager.availableLocales = Locale.getAvailableLocales(); 
                        localesLock.notifyAll();
                    }
                }
            }
         );
        avaialbleLocalesThread.setPriority(Thread.MIN_PRIORITY);
        avaialbleLocalesThread.start();
    }
    
    
}
