/*
 * Gzips a byte array in memory and restores it.
 */
package com.raltalin.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 
 * On the fly byte array compression and decompression.
 */
public class Compress
{
	public static byte[] compress(byte[] b) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzos = new GZIPOutputStream(baos);
		gzos.write(b);
		baos.close();
		// finish() writes the gzip trailer into baos; closing a ByteArrayOutputStream has no
		// effect, so calling it first loses nothing.
		gzos.finish();
		gzos.close();
		byte[] c = baos.toByteArray();
		// Sizes are in whole KB by integer division, so 1500 bytes prints as 1Kb.
		System.out.println("compressed from: " + (b.length/1024) + "Kb" + " to " + (c.length/1024) + "Kb");
		return c;
	}

	public static byte[] uncompress(byte[] b) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		GZIPInputStream gzis = new GZIPInputStream(bais);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int c=0;
		// Copies one byte at a time until read returns -1; input that does not start with a gzip
		// header makes the constructor throw IOException.
		while ((c=gzis.read()) != -1)
		{
			baos.write(c);
		}
		return baos.toByteArray();
	}
}
