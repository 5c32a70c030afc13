package com.raltalin.jpm.util;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.LockException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
	* File locked for exclusive read/write access (throws LockException)
	* Use createOpenedLockedFile() to open a file at once.
	*/
public class LockedFile extends File {

    private static final long serialVersionUID = 1L;

    // backup file suffix
    public static final String BACKUP_SUFFIX = ".backup.rpb"; 

    /// file path
    public String fileName;
    /// Lock definition for file
    private FileLock lock;
    /// Locked file
    private RandomAccessFile raf;


    /**
     * Copies the locked content to a sibling file, e.g. "/p/plan.xrp" gives "/p/plan.backup.rpb".
     * The last 4 characters are assumed to be the extension and its dot.
     */
    public void backup() throws IOException {
        // Backup file with same path but with the backup suffix replacing the extension
        String fileName = getAbsolutePath();
        fileName = fileName.substring(0, fileName.length() - 4) + BACKUP_SUFFIX;
        File backupFile = new File(fileName);

        // Reads through the locked descriptor from offset 0, leaving the file pointer at the end
        // afterwards.
        InputStream in = new LockAvoidFileInputStream(this.raf);
        OutputStream out = new FileOutputStream(backupFile);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0)
            out.write(buf, 0, len);

        // Closing this stream is a no-op, so the lock stays held.
        in.close();
        out.close();
    }


    /** 
    * Lock file for exclusive read/write access. Unlock must be explicitly 
    * called later in order to allow usage by the rest of the world.
    */
    private void lock() throws LockException, IOException {
        // "rw" creates the file if it is missing. tryLock returns null without waiting when
        // another process holds a lock.
        this.raf = new RandomAccessFile(this, "rw");
        lock = raf.getChannel().tryLock();
        if (lock == null)
            throw new LockException(I18nTexts.I18N_MESSAGES.getString("lockedFile.notLocked"));
    }


    /**
     * Safe to call twice or after a failed lock, since both fields are checked and cleared.
     */
    public void unlock() throws IOException {
        if (lock != null) {
            lock.release();
            // Closing the channel also closes the RandomAccessFile it belongs to; the later close
            // covers the case where no lock was obtained.
            lock.channel().close();
        }

        if (raf != null)
            raf.close();

        lock = null;
        raf = null;
    }


    /**
      * Creates and locks the file in a single call.
      */
    public static LockedFile createOpenedLockedFile(File file) 
        throws LockException, IOException {
        LockedFile lockedFile = new LockedFile(file);
        lockedFile.lock();
        return lockedFile;
    }


    /**
      * Private constructor, to be used through createOpenedLockedFile()
      */
    private LockedFile(File file) throws IOException {
        // Stores the absolute path so the name does not depend on the current directory later.
        super(file.getAbsolutePath());  // avoid parent initialization through (File parent, String filename) constructor
        this.fileName = file.getAbsolutePath();
    }



    /** Input stream file previously locked. The file pointer is reset to 0. */ 
    public LockAvoidFileInputStream getSeek0InputStream() throws IOException {
        return new LockAvoidFileInputStream(this.raf);
    }


    /** Output stream file previously locked. The file is truncated to 0. */ 
    public LockAvoidFileOutputStream getSeek0OutputStream() throws IOException {
        return new LockAvoidFileOutputStream(this.raf);
    }


}
