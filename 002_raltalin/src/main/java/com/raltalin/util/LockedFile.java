package com.raltalin.util;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * The class that describes a File that is locked for exclusive access (no concurrent access)
 */
public class LockedFile extends File {
    // the file that is locked
    private RandomAccessFile raf;
    // the resulting FileLock
    private FileLock lock;
    //the name of this file
    public String fileName;
    /**
     * Never assigned in this class.
     */
    private File backup;

    /**
     * Creates a backup of this opened locked file.
     * Its name is created inserting ".backup" before the last four characters of the file name.
     */
    public void backup() throws IOException {
        String name = this.getAbsolutePath();
        String backupName = name.substring(0, name.length() - 4) + ".backup" + name.substring(name.length() - 4);
        File backupFile = new File(backupName);
        // get a stream to read the file as is on disk, contents as length are unchanged:
        InputStream is = new LockAvoidFileInputStream(raf);
        OutputStream os = new FileOutputStream(backupFile);
        byte[] buffer = new byte[1024];
        int len;
        // Reading starts at offset 0 because the stream seeks there, so the whole file is copied.
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }
        is.close();
        os.close();
    }

    /**
     * Locks this file.
     */
    private void lock() throws LockException, IOException {
        raf = new RandomAccessFile(this, "rw");
        lock = raf.getChannel().tryLock();
        if (lock == null) {
            throw new LockException(I18nTexts.I18N_MESSAGES.getString("lockedFile.notLocked"));
        }
    }

    /**
     * Unlocks this file.
     */
    public void unlock() throws IOException {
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

    /**
     * Creates a LockedFile for the given file and locks it.
     */
    public static LockedFile createOpenedLockedFile(File f) throws LockException, IOException {
        LockedFile r = new LockedFile(f);
        r.lock();
        return r;
    }

    private LockedFile(File f) throws IOException {
        super(f.getAbsolutePath());
        fileName = f.getAbsolutePath();
    }

    public LockAvoidFileInputStream getSeek0InputStream() throws IOException {
        return new LockAvoidFileInputStream(raf);
    }

    public LockAvoidFileOutputStream getSeek0OutputStream() throws IOException {
        return new LockAvoidFileOutputStream(raf);
    }
}
