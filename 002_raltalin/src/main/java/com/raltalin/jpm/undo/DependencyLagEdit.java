/*
 * Records a change to a dependency's lag, applied through setTaskDelay, for undo, redo and replay.
 * serialize drops the dependency reference, deserialize finds it again by unique id through the
 * shared map or the company, and execute then applies the new lag.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialDependencyLagEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DependencyLagEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private Dependency dependency;
	/**
	 * Survives serialize and is the only link back to the dependency after that.
	 */
	private long uniqueId;
	private long oldLag;
	private long newLag;
	private String id;

	public DependencyLagEdit(Dependency dependency, long oldLag,
			long newLag, String id) {
		super();
		this.dependency = dependency;
		uniqueId = dependency.getUniqueId();
		this.oldLag = oldLag;
		this.newLag = newLag;
		this.id = id;
		/* DEBUG LOG */
		LOGGER.log("Action: " + id + " - dependency lag changed - predecessor: " + dependency.getPredecessor() + " - successor: " + dependency.getSuccessor() + " - old: " + oldLag + " new: " + newLag);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialDependencyLagEdit(dependency, oldLag, newLag, id);
	}

	public void undo() throws CannotUndoException {
		// The superclass state check runs first, so an undo that is not allowed throws and leaves
		// the lag untouched.
		super.undo();
		dependency.setTaskDelay(oldLag);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		dependency.setTaskDelay(newLag);
	}

	public void deserialize(Company company,
			HashMap<Long, UniqueId> deserialized,
			UniqueIdContainer companyContainer, User user) {
		dependency = (Dependency) deserialized.get(uniqueId);
		if (dependency == null) {
			dependency = company.getDependencyForUniqueId(uniqueId);
			deserialized.put(uniqueId, dependency);
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		// A dependency not found after deserialize and a user without schedule rights on the
		// successor task both yield null, so neither is reported as a failed edit.
		if (dependency != null) {
			if (!Permission.canChangeTaskSchedule(user, dependency
					.getSuccessor()))
				return null;
			dependency.setTaskDelay(newLag);
		}
		return null;
	}

	public void serialize() {
		dependency = null;
	}
}
