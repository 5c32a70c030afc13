/*
 * Records moving a resource from one list position to another, with undo, redo and replay. Undo
 * and redo call moveResource with the old or the new index. Serialize drops the company and the
 * resource and keeps only the unique id and both indexes. Deserialize then resolves the resource,
 * first through the shared id map and then through the company. Execute moves it to the new index
 * if it was found and the user holds the adding right for its kind.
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
import com.raltalin.jpm.undo.serial.SerialResourceMoveEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceMoveEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Company company;
	private Resource resource;
	private long resourceId;
	private int oldIndex;
	private int newIndex;
	private String id;
	public ResourceMoveEdit(Company company, Resource resource, int oldIndex, int newIndex, String id) {
		this.company = company;
		this.resource = resource;
		this.oldIndex = oldIndex;
		this.newIndex = newIndex;
		this.id = id;
		resourceId = resource.getUniqueId();
		LOGGER.log("Action: " + id + " - resource moved - resource: " + resource.getName());
	}
	public SerializableEdit createSerializableEdit() {
		return new SerialResourceMoveEdit(company, resource, oldIndex, newIndex, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		company.moveResource(resource, oldIndex);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		company.moveResource(resource, newIndex);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> map, 
		UniqueIdContainer container, User user) {
		this.company = company;
		// The map is checked first, so a resource created by an earlier replayed edit, such as an
		// insert, is found even if the company lookup is not tried.
		resource = (Resource) map.get(resourceId);
		if (resource == null) {
			resource = (Resource) company.getResourceForUniqueId(this.resourceId);
		}
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		// An unresolved resource is skipped silently, and no failure record is returned.
		if (resource != null) {
			if (resource instanceof HumanResource) {
				if (!Right.canAddHumanResources(user)) {
					return null;
				}
			}
			else if (resource instanceof MaterialResource) {
				if (!Right.canAddMaterialResources(user)) {
					return null;
				}
			}
			// Only newIndex is used here, and the recorded oldIndex is not compared with the
			// resource's current position.
			company.moveResource(resource, newIndex);
		}
		return null;
	}
	
	@Override
	public void serialize() {
		company = null;
		resource = null;
	}
}
