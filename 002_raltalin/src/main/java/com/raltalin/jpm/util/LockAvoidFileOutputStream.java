package com.raltalin.jpm.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
  * Avoids file to be unlocked when closing the stream, by doing nothing on 
  * close()
  */
class LockAvoidFileOutputStream extends FileOutputStream {

	/**
	 * Shares the locked file's descriptor and empties the file first, so whatever the stream
	 * writes replaces the old content.
	 */
	public LockAvoidFileOutputStream(RandomAccessFile raf) throws IOException {
		super(raf.getFD());

		/*
		  * Truncate the file so that the stream rewrites it from scratch.
		  */
		raf.seek(0);
		raf.setLength(0);
		raf.getChannel().truncate(0);
		// force sync
		raf.getFD().sync();
	}


	/**
	 * Closing would close the shared descriptor and release the lock; the owner calls
	 * LockedFile.unlock() instead.
	 */
	public void close() throws IOException {
		// do nothing to avoid locked file to be unlocked
	}
}
