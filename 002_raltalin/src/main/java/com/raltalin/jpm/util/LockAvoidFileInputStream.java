package com.raltalin.jpm.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
  * Avoids file to be unlocked when closing the stream, by doing nothing on 
  * close()
  */
class LockAvoidFileInputStream extends FileInputStream {

	/**
	 * Shares the descriptor of the locked RandomAccessFile, so reads see the locked file and move
	 * its pointer; seek(0) makes reading start at the beginning.
	 */
	public LockAvoidFileInputStream(RandomAccessFile raf) throws IOException {
		super(raf.getFD());
		raf.seek(0);
	}


	public void close() throws IOException {
		// do nothing to avoid locked file to be unlocked
	}
}
