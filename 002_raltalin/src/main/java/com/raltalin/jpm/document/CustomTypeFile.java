/*
 * Pairs a file with the format it is read or written in, either given explicitly or inferred from
 * the file extension, and can copy the file to a backup next to it.
 */
package com.raltalin.jpm.document;

import com.raltalin.jpm.core.io.FileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CustomTypeFile {
	private File file;
	private FileType fileType;
	
	public CustomTypeFile(File file, FileType fileType) {
		super();
		this.file = file;
		this.fileType = fileType;
	}

	public CustomTypeFile(File file) {
		super();
		this.file = file;
		// The text from the last dot on is compared case-insensitively, e.g. "Plan.XRP" gives
		// ".xrp" and so PROPRIETARY; a name with no dot or with another extension leaves fileType
		// null.
		int pos = file.getName().lastIndexOf(".");
		if (pos != -1) {
			if (file.getName().toLowerCase().substring(pos).equals(".xrp")) {
				fileType = FileType.PROPRIETARY;
			} else if (file.getName().substring(pos).toLowerCase().equals(".xml")) {
				fileType = FileType.MSPROJECT_XML;
			} else if (file.getName().substring(pos).toLowerCase().equals(".mpp")) {
				fileType = FileType.MSPROJECT_MPP;
			} else if (file.getName().substring(pos).toLowerCase().equals(".mpt")) {
				fileType = FileType.MSPROJECT_MPT;
			} else if (file.getName().substring(pos).toLowerCase().equals(".mpx")) {
				fileType = FileType.MSPROJECT_MPX;
			}
		}
	}
	
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	/**
	 * Copies the file to a back up file next to it, named after the file
	 * with its extension replaced by ".backup.rpb".
	 */
	public void backup() throws IOException {
		String systemName = file.getAbsolutePath();
		// Dropping the last four characters assumes a dot plus three letters, e.g. "/p/plan.xrp"
		// becomes "/p/plan.backup.rpb".
		systemName = systemName.substring(0, systemName.length() - 4) + ".backup.rpb";
		File backupFile = new File(systemName);
		InputStream in = new FileInputStream(file);
		OutputStream out = new FileOutputStream(backupFile);
		// now we copy the file
		byte[] buf = new byte[1024];
	    int len;
	    // read returns -1 at end of file, which ends the loop; each chunk of up to 1024 bytes is
	    // written as it is read.
	    while ((len = in.read(buf)) > 0){
	    	out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
	
}
