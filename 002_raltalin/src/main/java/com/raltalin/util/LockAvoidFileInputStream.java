package com.raltalin.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * class that will be used to create InputStreams that can be used to read a file that is locked.
 */
public class LockAvoidFileInputStream extends FileInputStream {
    public LockAvoidFileInputStream(RandomAccessFile f) throws IOException {
        super(f.getFD());
        // read always begins at the start of the file
        f.seek(0);
    }

    /**
     * Closing would also close the shared descriptor and break the lock.
     */
    public void close() throws IOException {
        // does nothing, the RandomAccessFile will be closed by the unlock() method of the owning LockedFile
    }
}
