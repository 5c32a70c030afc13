/*
 * Each constant holds a file extension with a leading dot, several of them built from Constants
 * getters when the enum is initialised. toString returns that extension, so a constant can be
 * appended straight to a file name.
 */
package com.raltalin.jpm.core.io;

import com.raltalin.jpm.common.gwt.Constants;

public enum FileExtension {
	PFD_EXTENSION(".pdf"), PNG_EXTENSION(".png"), XML_EXTENSION("."
			+ Constants.getMsXmlExt()), MPX_EXTENSION("."
			+ Constants.getMsMpxExt()), MPT_EXTENSION("."
			+ Constants.getMsMptExt()), MPP_EXTENSION("."
			+ Constants.getMsMppExt()), XLS_EXTENSION(".xls"), SERVER_EXT("."
			+ Constants.getServerExt()), MULTI_EXT("."
			+ Constants.getMultiExt()), SINGLE_EXT("."
			+ Constants.getSingleExt()), OLD_EXT("."
			+ Constants.getOldExt());

	private String fileExtension = "";

	private FileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String toString() {
		return fileExtension;
	};
}
