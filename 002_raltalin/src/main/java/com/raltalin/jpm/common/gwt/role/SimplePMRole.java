/*
 * Defines the predefined Project Manager role, granting a fixed list of rights that covers
 * everything ResponsibleRole grants plus project creation and viewing where interested. The
 * package-private constructor ties it to Role.PROJECT_MANAGER, fills maxRights and rights from
 * that list, and sets the predefined flag. Only isProjectManager reports true, and clone hands
 * back the same instance.
 */
package com.raltalin.jpm.common.gwt.role;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public final class SimplePMRole extends Role implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Returned as is by getRoles, so edits made through that result change this role.
	 */
	protected List<Role> roles = new Vector<Role>();

	/**
	 * Thirty-one entries: ResponsibleRole's 25 plus createNewProjects and the five WhereInterested
	 * seeing rights.
	 */
	public static final Right simplePMRights[] = {

		//Right generic
		Right.useWebInterface,

		//Right on a global level
		Right.uploadDocuments,
		Right.seeResources,
		Right.seeResourceCosts,
		Right.seeResourceNotes,
		Right.createNewProjects,
		Right.assignPMWherePM,

		//Seeing rights WHERE PM
		Right.seeProjectsWherePm,
		Right.seeProjectsInfoWherePm,
		Right.seeTasksNotesWherePm,
		Right.seeTasksDocumentsWherePm,
		Right.seeTasksFixedCostsWherePm,

		//Changing rights WHERE PM
		Right.changeProjectsInfoWherePm,
		Right.changeProjectStructWherePm,
		Right.changeTasksNameWherePm,
		Right.changeTasksScheduleWherePm,
		Right.changeTasksCompletionWherePm,
		Right.changeTaskDeadlineWherePm,
		Right.changeTasksFixedCostsWherePM,
		Right.changeTasksNotesWherePm,
		Right.changeTasksDocumentsWherePm,
		Right.changeTaskOtherDataWherePm,

		//Seeing rights WHERE INTERESTED
		Right.seeProjectsWhereInterested,
		Right.seeProjectsInfoWhereInterested,
		Right.seeTasksNotesWhereInterested,
		Right.seeTasksDocumentsWhereInterested,
		Right.seeTasksFixedCostsWhereInterested,

		//Seeing rights WHERE RESOURCE
		Right.seeTasksNotesWhereResource,
		Right.seeTasksDocumentsWhereResource,
		Right.seeTasksFixedCostsWhereResource,

		//Changing rights WHERE RESOURCE
		Right.changeTasksCompletionWhereResource
	};


	SimplePMRole(final Long uniqueId) {
		super(uniqueId, "Project Manager", 
				"User has can change his own projects",
				null
		);

        this.roles.add(Role.PROJECT_MANAGER);

        // Replaced outright, so maxRights ends with exactly 31 entries; rights only grows by 31 on
        // top of whatever Role set up.
        this.maxRights = new Vector<Right>();
		for (final Right crt: simplePMRights) {
			this.maxRights.add(crt);
			this.rights.add(crt);
		}

		this.predefinedRole = true;
	}

	@Override
	public List<Role> getRoles() {
		return roles;
	}

	@Override
	public boolean isAdmin() {
		return false;
	}

	@Override
	public boolean isResource() {
		return false;
	}

	@Override
	public boolean isStakeholder() {
		return false;
	}

	@Override
	public boolean isProjectManager() {
		return true;
	}

	/**
	 * No copy is made: the result is this object, sharing roles, rights and maxRights.
	 */
	@Override
	public Object clone() {
		return this;
	}
}
