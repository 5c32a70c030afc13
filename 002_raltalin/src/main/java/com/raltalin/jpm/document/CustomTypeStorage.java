/*
 * Pairs a Storage with the FileType of its contents, and can copy the stored file byte for byte to
 * a backup path. The type is either passed in directly or, with the one-argument constructor,
 * worked out from the extension of the file name, ignoring case. The backup copy is named by
 * LockedFile.createBackupPath.
 */
package com.raltalin.jpm.document;

import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.fileFilter.MRPFileFilter;
import com.raltalin.jpm.fileFilter.SRPFileFilter;
import com.raltalin.jpm.fileFilter.XRPFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CustomTypeStorage 
{

	private Storage storage;
	
	private FileType fileType;

	public CustomTypeStorage(Storage storage, FileType fileType)
	{
		this.storage = storage;
		this.fileType = fileType;
	}

	public CustomTypeStorage(Storage file)
	{
		storage = file;
		// Only the text from the last dot onward is compared, so "plan.v2.MPP" gives ".mpp" and
		// MSPROJECT_MPP. A name with no dot, or with an extension that matches nothing, keeps
		// UNKNOWN.
		int index = file.getName().lastIndexOf(".");
		fileType=FileType.UNKNOWN;
		if (index!=-1) {
			if(file.getName().toLowerCase().substring(index).equals(SRPFileFilter.EXTENSION)) {
				fileType=FileType.SRP;
			}
			else if(file.getName().toLowerCase().substring(index).equals(MRPFileFilter.EXTENSION)) {
				fileType=FileType.MRP;
			}
			else if(file.getName().toLowerCase().substring(index).equals(XRPFileFilter.EXTENSION)) {
				fileType=FileType.XRP;
			}
			else if(file.getName().substring(index).toLowerCase().equals(".xml")) {
				fileType=FileType.MSPROJECT_XML;
			}
			else if(file.getName().substring(index).toLowerCase().equals(".mpp")) {
				fileType=FileType.MSPROJECT_MPP;
			}
			else if(file.getName().substring(index).toLowerCase().equals(".mpt")) {
				fileType=FileType.MSPROJECT_MPT;
			}
			else if(file.getName().substring(index).toLowerCase().equals(".mpx")) {
				fileType=FileType.MSPROJECT_MPX;
			}
		}
	}

	public Storage getStorage()
	{
		return storage;
	}
	
	public FileType getFileType()
	{
		return fileType;
	}
	
	public void backup() throws IOException
	{
		// Reads the file through a new stream on its absolute path and writes into the backup
		// file, replacing any copy already there. The loop ends once read returns -1 at end of
		// file.
		String path=LockedFile.createBackupPath(storage.getAbsolutePath());
        File target=new File(path);
        File file=new File(storage.getAbsolutePath());
        InputStream in = new FileInputStream(file);
	    OutputStream out = new FileOutputStream(target);
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();		
	}
}
