package com.raltalin.util;

import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.WString;

/**
 * The part of the Windows shell32 library that the program calls, through JNA.
 */
public interface Shell32 extends Library {
	/**
	 * Sets the application id of the process (HRESULT, 0 on success).
	 */
	NativeLong SetCurrentProcessExplicitAppUserModelID(WString appID);
}
