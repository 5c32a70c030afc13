/*
 * Result of applying edits: a map from one long id to another and a list of the edits that failed.
 * Both fields stay null until their setters are called.
 */
package com.raltalin.jpm.common;

import com.raltalin.jpm.undo.FailedSerializableEdit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public class ServerResult implements Serializable{
	private static final long serialVersionUID = 1L;

	private HashMap<Long, Long> idMap;
	private Vector<FailedSerializableEdit> failedSerializedEdits;
	
	public HashMap<Long, Long> getIdMap() {
		return idMap;
	}
	public void setIdMap(HashMap<Long, Long> idMap) {
		this.idMap = idMap;
	}
	public Vector<FailedSerializableEdit> getFailedSerializedEdits() {
		return failedSerializedEdits;
	}
	public void setFailedSerializedEdits(Vector<FailedSerializableEdit> failedSerializedEdits) {
		this.failedSerializedEdits = failedSerializedEdits;
	}
	
}
