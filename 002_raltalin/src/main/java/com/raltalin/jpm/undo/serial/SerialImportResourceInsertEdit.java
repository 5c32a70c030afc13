package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;

import java.util.HashMap;

/**
 * Project importation resource insertion (a human resource, a material or cost).
 *
 */
public class SerialImportResourceInsertEdit extends SerialResourceInsertEdit {

	/**
	 * Version unique Id.
	 */
	protected static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param userResource
	 *            The resource to insert.
	 * @param userIndex
	 *            The index where the resource will be inserted. If the index
	 *            is out of range, the resource is added at the end of the list.
	 * @param userFromPaste
	 *            True if the insertion was done by paste.
	 * @param userId
	 *            An id to describe the action in user information.
	 */
	public SerialImportResourceInsertEdit(Resource userResource, int userIndex, boolean userFromPaste, String userId) {
		super(userResource, userIndex, userFromPaste, userId);
	}

	/**
	 * Creates a fresh resource of the recorded type unless the insert came from a paste, where a
	 * human resource only gets its calendar re-attached.
	 */
	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> clientIdMap, UniqueIdContainer newClientObjectsToMerge, User user) {
		// Set needed parameters to create resource.
		this.company = company;
		if (!fromPaste) {
			if (humanType) {
				resource = new HumanResource(resourceId);
			} else if (materialType) {
				resource = new MaterialResource(resourceId);
			} else if (costType) {
				resource = new CostResource(resourceId);
			}
		} else {
			if (calendarId != null) {
				UniqueId cal = clientIdMap.get(calendarId);
				if (cal == null) {
					cal = company.getCalendarForUniqueId(calendarId);
				}
				if (cal != null) {
					((HumanResource) resource).setOwnCalendar((CalendarManager) cal);
				}
			}
		}
		// The resource is owned and queued for merge only when the user may import projects, so
		// without that right it is never registered.
		if (Right.canImportProjects(user)) {
			resource.setOwner(company);
			// Add new objects to the map.
			newClientObjectsToMerge.addClientIdElement(resource, clientIdMap);
			// Rates are queued with the resource so their client ids map to server objects.
			for (ResourceRate rate : resource.getRates()) {
				newClientObjectsToMerge.addClientIdElement(rate, clientIdMap);
			}
		}
	}

	/**
	 * Executes the edit.
	 * 
	 * @return An {@code EditResult} with edit process informations.
	 * @param user
	 *            The user who does the edit.
	 */
	@Override
	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (humanType) {
			// An index past the end or negative appends; for example index 9 with 4 resources
			// becomes 4.
			if ((company.getHumanResourcesNumber() < index) || (index < 0)) {
				index = company.getHumanResourcesNumber();
			}
			// Without import rights the resource is dropped and nothing is added to the company.
			if (!Right.canImportProjects(user)) {
				resource = null;
				result.setSuccess(false);
				return result;
			}
		} else if (materialType) {
			if ((company.getMaterialResourcesNumber() < index) || (index < 0)) {
				index = company.getMaterialResourcesNumber();
			}
			if (!Right.canImportProjects(user)) {
				resource = null;
				result.setSuccess(false);
				return result;
			}
		} else if (costType) {
			if ((company.getCostResourcesNumber() < index) || (index < 0)) {
				index = company.getCostResourcesNumber();
			}
			if (!Right.canImportProjects(user)) {
				resource = null;
				result.setSuccess(false);
				return result;
			}
		}
		// Add resource to the company.
		company.addResource(index, resource);
		return result;
	}

}
