/*
 * Carrier with public fields for one step of a transfer made in parts: key, fullSize, noOfParts,
 * currentPart, pos, payload and a compressed flag. The constructor takes noOfParts before
 * currentPart.
 */
package com.raltalin.jpm.common.datatransfer;

import java.io.Serializable;

public class TransactionalTransferData implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte[] payload;
	public byte[] key;
	public int fullSize;
	public int currentPart;
	public int noOfParts;
	public int pos;
	public boolean compressed;
	
	public TransactionalTransferData(byte[] key, int fullSize, int noOfParts, int currentPart, int pos, byte[] payload, boolean compressed) {
		this.key=key;
		this.fullSize=fullSize;
		this.noOfParts=noOfParts;
		this.currentPart=currentPart;
		this.payload=payload;
		this.pos=pos;
		this.compressed=compressed;
	}
}
