/*
 * Holds a file open for reading and writing under an exclusive OS lock, and hands out streams over
 * that same open handle until unlock releases it. Instances are built only through
 * createOpenedLockedFile. Static helpers map a project file path to its backup path and back by
 * swapping the extension for a backup suffix. backup copies the current contents to that path
 * through the locked handle.
 */
package com.raltalin.jpm.document;

import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.fileFilter.MRPFileFilter;
import com.raltalin.jpm.fileFilter.SRPFileFilter;
import com.raltalin.jpm.fileFilter.XRPFileFilter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.LockAvoidFileInputStream;
import com.raltalin.util.LockAvoidFileOutputStream;
import com.raltalin.util.LockException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class LockedFile extends Storage
{
	private static final long serialVersionUID = 1L;

	private static final String XRP_BACKUP_SUFFIX=".backup.rpb";
    private static final String SRP_BACKUP_SUFFIX=".backup.rsb";
    private static final String MRP_BACKUP_SUFFIX=".backup.rmb";
    private FileLock lock;
	private RandomAccessFile raf;
	
	public static String createBackupPath(String path)
	{
		// Only the three project extensions are mapped, by replacing the last four characters with
		// the matching suffix. Any other path, or one without a dot, is returned unchanged.
		int index=path.lastIndexOf(".");
		if (index!=-1) {
			String extension=path.substring(index).toLowerCase();
			if(extension.equals(MRPFileFilter.EXTENSION)) {
				path=path.substring(0,path.length()-4)+MRP_BACKUP_SUFFIX;
			}
			else if(extension.equals(SRPFileFilter.EXTENSION)) {
				path=path.substring(0,path.length()-4)+SRP_BACKUP_SUFFIX;
			}
			else if(extension.equals(XRPFileFilter.EXTENSION)) {
				path=path.substring(0,path.length()-4)+XRP_BACKUP_SUFFIX;
			}
		}
		return path;				
	}

	public static String createPath(String backupPath)
	{
		// Cuts at the first occurrence of a backup suffix and drops anything after it, so
		// "plan.backup.rmb" becomes "plan" plus the MRP extension. Suffixes are checked in the
		// order MRP, SRP, XRP.
		int index=backupPath.indexOf(MRP_BACKUP_SUFFIX);
		if (index!=-1) {
			backupPath=backupPath.substring(0,index)+MRPFileFilter.EXTENSION;
		}
		else {
			index=backupPath.indexOf(SRP_BACKUP_SUFFIX);
			if (index!=-1) {
				backupPath=backupPath.substring(0,index)+SRPFileFilter.EXTENSION;
			}
			else {
				index=backupPath.indexOf(XRP_BACKUP_SUFFIX);
				if (index!=-1) {
					backupPath=backupPath.substring(0,index)+XRPFileFilter.EXTENSION;
				}
			}
		}
		return backupPath;				
	}

	public void backup() throws IOException
	{
		String path=createBackupPath(this.getAbsolutePath());
        File target=new File(path);
        // Reads through the locked RandomAccessFile instead of opening the path a second time.
        InputStream in = new LockAvoidFileInputStream(raf);
	    OutputStream out = new FileOutputStream(target);
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();		
	}
	
    private void lock() throws LockException, IOException
    {
        // Mode "rw" creates the file if it does not exist. tryLock returns null when another
        // process holds a lock on it, and that case is reported as a LockException.
        raf=new RandomAccessFile(new File(absolutePath),"rw");
        lock=raf.getChannel().tryLock();
        if (lock==null) {
        	throw new LockException(I18nTexts.I18N_MESSAGES.getString("lockedFile.notLocked"));
        }
    }

    public void unlock() throws IOException
    {
        // Both fields are set to null afterwards, so a second call does nothing.
        if (lock != null) {
            lock.release();
            lock.channel().close();
        }
        if (raf != null) {
            raf.close();
        }
        lock = null;
        raf = null;
    }

    public static LockedFile createOpenedLockedFile(File file) throws LockException, IOException
    {
        LockedFile lfd = new LockedFile(file);
        lfd.lock();
        return lfd;
    }

    private LockedFile(File file) throws IOException
    {
        super(file);
    }
    
	public LockAvoidFileInputStream getSeek0InputStream() throws IOException
    {
		return new LockAvoidFileInputStream(raf);
    }
	
	public LockAvoidFileOutputStream getSeek0OutputStream() throws IOException
    {
		return new LockAvoidFileOutputStream(raf);
    }
}
