package com.raltalin.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * class that will be used to create OutputStreams that can be used to write to a file that is locked.
 */
public class LockAvoidFileOutputStream extends FileOutputStream {
    public LockAvoidFileOutputStream(RandomAccessFile f) throws IOException {
        super(f.getFD());
        // write always begins at the start of the file...
        f.seek(0);
        // ... and reset its size too
        f.setLength(0);
    }

    /**
     * Closing would also close the shared descriptor and break the lock.
     */
    public void close() throws IOException {
        // does nothing, the RandomAccessFile will be closed by the unlock() method of the owning LockedFile
    }
}
