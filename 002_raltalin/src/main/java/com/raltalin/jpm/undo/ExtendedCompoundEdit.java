/*
 * Groups several undoable edits into one step and, when built with a task, reschedules that task's
 * tree after each undo, redo and replay. createSerializableEdit collects the serial form of each
 * child that can make one. serialize clears references and drops the children that cannot be
 * serialized, after which deserialize and execute walk the remaining children in order.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialExtendedCompoundEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class ExtendedCompoundEdit extends CompoundEdit implements
SerializableEdit, SerializableEditCreator {
public SerializableEdit createSerializableEdit() {
	// Two passes: the first counts creators to size the array and the second fills it, so three
	// children of which two are creators give an array of length two.
	int count = 0;
	for (UndoableEdit edit: getEdits()) {
		if (edit instanceof SerializableEditCreator)
			count++;
	}
	SerializableEdit[] edits = new SerializableEdit[count];
	int iter = 0;
	for (UndoableEdit edit: getEdits()) {
		if (edit instanceof SerializableEditCreator) {
			edits[iter++] = ((SerializableEditCreator) edit).createSerializableEdit();
		}
	}
	return new SerialExtendedCompoundEdit(rescheduleRoot, edits);
}

private static final long serialVersionUID = 1L;

private Task rescheduleRoot;
/**
 * Long.MIN_VALUE marks "no reschedule root", and deserialize checks for it before restoring one.
 */
private long rescheduleRootId;

public ExtendedCompoundEdit() {
	super();
	rescheduleRoot = null;
	rescheduleRootId = Long.MIN_VALUE;
}

public static ExtendedCompoundEdit createRescheduleMultipleEdit(Task repairRoot) {
	return new ExtendedCompoundEdit(repairRoot);
}

public static ExtendedCompoundEdit createReschedulSingleEdit(Task repairRoot, AbstractUndoableEdit edit) {
	ExtendedCompoundEdit result = new ExtendedCompoundEdit(repairRoot);
	result.addEdit(edit);
	// end closes the compound so that it can be undone; the multiple variant leaves it open for
	// the caller to add edits and then end it.
	result.end();
	return result;
}

private ExtendedCompoundEdit(Task repairRoot) {
	super();
	rescheduleRoot = repairRoot;
	assert rescheduleRoot.getCompany() != null;
	rescheduleRootId = rescheduleRoot.getUniqueId();
}

public Vector<UndoableEdit> getEdits() {
	return  edits;
}

public void deserialize(Company company,
		HashMap<Long, UniqueId> deserialized,
		UniqueIdContainer companyContainer, User user) {
	if (rescheduleRootId != Long.MIN_VALUE) {
		// The root is restored as the company's root task, not looked up by the stored id.
		rescheduleRoot = company.getRootTask();
	}
	for (UndoableEdit edit: getEdits())
		((SerializableEdit)edit).deserialize(company, deserialized, companyContainer, user);
}

public void serialize() {
	// Remove non-serializable edits
	List<UndoableEdit> nonSerialEdits = new Vector<UndoableEdit>();
	for (UndoableEdit edit: getEdits()) {
		if (edit instanceof SerializableEdit)
			((SerializableEdit)edit).serialize();
		else
			nonSerialEdits.add(edit);
	}
	for (UndoableEdit edit: nonSerialEdits) {
		// Removal happens after the first loop so the vector is not changed while it is being
		// iterated.
		getEdits().removeElement(edit);
	}
	rescheduleRoot = null;
}

public List<FailedSerializableEdit> execute(User user) {
	List<FailedSerializableEdit> resultFailed = new Vector<FailedSerializableEdit>();
	for (UndoableEdit edit: getEdits()) {
		List<FailedSerializableEdit> failedList = ((SerializableEdit)edit).execute(user);
		if (failedList != null)
			resultFailed.addAll(failedList);
	}
	if (rescheduleRoot != null)
		TaskPlanner.rescheduleTree(rescheduleRoot);
	return resultFailed;
}

@Override
public void undo() {
	super.undo();
	if (rescheduleRoot != null)
		TaskPlanner.rescheduleTree(rescheduleRoot);
}

@Override
public void redo() {
	super.redo();
	if (rescheduleRoot != null)
		TaskPlanner.rescheduleTree(rescheduleRoot);
}

public void discardReschedule() {
	rescheduleRoot = null;
	rescheduleRootId = Long.MIN_VALUE;
}

}
