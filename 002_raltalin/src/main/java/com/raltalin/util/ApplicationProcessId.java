package com.raltalin.util;

import com.sun.jna.Native;
import com.sun.jna.WString;

/**
 * Used in windows to set the application id
 *
 */
public class ApplicationProcessId {

    /**
     * The native library is loaded when each instance is created, so this fails outside Windows
     * before regiser can be called.
     */
    private Shell32 shell32 = (Shell32) Native.loadLibrary("shell32", Shell32.class);

    /**
     * Sets the process application id to group the process windows in the taskbar
     *
     * @param applicationId unique id defined by application
     */
    public void regiser(String applicationId) {
        // Any failure, including a missing native entry point, is only printed so startup
        // continues.
        try {
            shell32.SetCurrentProcessExplicitAppUserModelID(new WString(applicationId));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
