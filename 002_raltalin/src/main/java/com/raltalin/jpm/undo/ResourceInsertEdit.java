/*
 * Records the insertion of a human or material resource at a list position, with undo, redo and
 * replay into another company. Undo removes the resource, and redo adds it back, clamping the
 * index to the current count of that resource kind. For transfer, serialize drops the company and
 * either drops the resource or keeps a clone of it when it came from a paste. Deserialize then
 * performs the insert itself: without a clone it rebuilds a bare resource from the stored unique
 * id, and it registers the result in the id map and the container. Execute does nothing.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialResourceInsertEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceInsertEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Company company;
	protected Resource resource;
	private long resourceId;
	private boolean humanType;
	protected boolean fromPaste;
	protected int index;
	protected String id;
	public ResourceInsertEdit(Company company, Resource resource, int index, 
			boolean fromPaste, String id) {
		this.company = company;
		this.resource = resource;
		this.resourceId = resource.getUniqueId();
		// Kept apart from resource because serialize may null resource, while the kind still
		// decides which count and which right apply after transfer.
		this.humanType = (resource instanceof HumanResource);
		this.index = index;
		this.fromPaste = fromPaste;
		this.id = id;
		LOGGER.log("Action: " + id + " - resource inserted - resource: " + resource.getName() + 
				" - index: " + index + " from paste: " + fromPaste);
	}
	public SerializableEdit createSerializableEdit() {
		return new SerialResourceInsertEdit(company, resource, index, fromPaste, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		company.removeResource(resource);
	}
	public void redo() throws CannotRedoException {
		super.redo();
		if (this.humanType) {
			// A negative index or one past the end becomes the count, which appends; with 3 human
			// resources and index 7, the resource is inserted at 3.
			if (company.getHumanResourcesNumber() < index || index < 0) {
				index = company.getHumanResourcesNumber();
			}
		}
		else {
			if (company.getMaterialResourcesNumber() < index || index < 0) {
				index = company.getMaterialResourcesNumber();
			}
		}
		company.addResource(index, resource);
	}
	@Override
	public void serialize() {
		company = null;
		if (!fromPaste) {
			resource = null;
		}
		else {
			// A pasted resource is carried as a clone made with its owner's id generator, so its
			// data survives transfer instead of only its id.
			resource = (Resource)resource.clone(
					resource.getOwner().getIdGenerator(), false);
		}
	}
	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> map, 
		UniqueIdContainer container, User user) {
		this.company = company;
		if (fromPaste) {
			if (this.humanType) {
				if (!Right.canAddHumanResources(user)) {
					// Without the right, the resource is nulled and the method returns before
					// anything is added, mapped or registered.
					resource = null;
					return;
				}
				if (company.getHumanResourcesNumber() < index || index < 0) {
					index = company.getHumanResourcesNumber();
				}
			}
			else {
				if (!Right.canAddMaterialResources(user)) {
					resource = null;
					return;
				}
				if (company.getMaterialResourcesNumber() < index || index < 0) {
					index = company.getMaterialResourcesNumber();
				}
			}
			company.addResource(index, resource);
		}
		else {
			if (this.humanType) {
				if (!Right.canAddHumanResources(user)) {
					resource = null;
					return;
				}
				// A non-pasted insert is rebuilt as a new resource carrying the original unique
				// id, so later edits that look up that id find it.
				resource = new HumanResource(resourceId);
				if (company.getHumanResourcesNumber() < index || index < 0) {
					index = company.getHumanResourcesNumber();
				}
			}
			else {
				if (!Right.canAddMaterialResources(user)) {
					resource = null;
					return;
				}
				resource = new MaterialResource(resourceId);
				if (company.getMaterialResourcesNumber() < index || index < 0) {
					index = company.getMaterialResourcesNumber();
				}
			}
			company.addResource(index, resource);
		}
		resource.setOwner(company);
		// Registered under the original id so that later edits in the same replay, such as a move
		// or rename, resolve this resource through the map.
		map.put(resourceId, resource);
		container.newElement(resource);
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		// Nothing to do here, because the insertion already happened in deserialize.
		return null;
	}
}
