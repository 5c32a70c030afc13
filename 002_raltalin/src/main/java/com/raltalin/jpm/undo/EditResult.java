/*
 * Collects the failed edits produced by running an edit, together with a success flag, and exposes
 * the failures as a list. Because only get and size are overridden, the list view is read-only.
 * The backing list is created lazily, so getFailedEdits may return null while size reports 0.
 */
package com.raltalin.jpm.undo;

import java.util.AbstractList;
import java.util.LinkedList;
import java.util.List;

public class EditResult extends AbstractList<FailedSerializableEdit> {
	
	private List<FailedSerializableEdit> failedEdits = null;
	
	/**
	 * This flag is set separately and is never derived from the failure list.
	 */
	private boolean success;

	public void addFailedEdit(FailedSerializableEdit edit){
		if(failedEdits==null){
			failedEdits = new LinkedList<FailedSerializableEdit>();
		}
		failedEdits.add(edit);
	}
	
	public void addFailedEdits(List<FailedSerializableEdit> edit){
		if(failedEdits==null){
			failedEdits = new LinkedList<FailedSerializableEdit>();
		}
		failedEdits.addAll(edit);
	}

	public List<FailedSerializableEdit> getFailedEdits() {
		return failedEdits;
	}

	public void setFailedEdits(List<FailedSerializableEdit> failedEdits) {
		// This replaces the list outright: null empties the result, and later adds go into the
		// caller's list.
		this.failedEdits = failedEdits;
	}

	/**
	 * This appends like addFailedEdit rather than replacing the list.
	 */
	public void setFailedEdit(FailedSerializableEdit failedEdit) {
		if(failedEdits == null){
			failedEdits = new LinkedList<FailedSerializableEdit>();
		}
		failedEdits.add(failedEdit);
	}

	/**
	 * An edit result is also the list of its failed edits, as SerializableEdit.execute returns.
	 */
	@Override
	public FailedSerializableEdit get(int index) {
		return failedEdits.get(index);
	}

	@Override
	public int size() {
		// A null backing list counts as empty, so an untouched result has size 0.
		return failedEdits == null ? 0 : failedEdits.size();
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	
}
