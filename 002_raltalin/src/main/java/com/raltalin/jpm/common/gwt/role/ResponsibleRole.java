/*
 * Defines the predefined Responsible role, a project-manager-flavoured role whose rights come from
 * a fixed static list. Construction links it to Role.PROJECT_MANAGER, copies the list into both
 * maxRights and rights, and sets the predefined flag. Of its overrides only isProjectManager
 * answers true, and cloning yields the same object.
 */
package com.raltalin.jpm.common.gwt.role;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public final class ResponsibleRole extends Role implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * getRoles returns this list itself, so changes made by callers show up in the role.
	 */
	protected List<Role> roles = new Vector<Role>();

	/**
	 * Twenty-five rights, kept in this order when copied; SimplePMRole's list adds
	 * createNewProjects and five WhereInterested rights.
	 */
	public static final Right responsibleRights[] = {

		//Right generic
		Right.useWebInterface,

		//Right on a global level
		Right.uploadDocuments,
		Right.seeResources,
		Right.seeResourceCosts,
		Right.seeResourceNotes,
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

		//Seeing rights WHERE RESOURCE
		Right.seeTasksNotesWhereResource,
		Right.seeTasksDocumentsWhereResource,
		Right.seeTasksFixedCostsWhereResource,

		//Changing rights WHERE RESOURCE
		Right.changeTasksCompletionWhereResource
	};


    ResponsibleRole(final Long uniqueId) {
        super(uniqueId, "Responsible", 
        		"User has can update tasks where he is responsible",
                null
        );

        this.roles.add(Role.PROJECT_MANAGER);

        // maxRights gets a new Vector holding exactly these 25, while rights is only appended to,
        // keeping whatever Role put there first.
        this.maxRights = new Vector<Right>();
        for (final Right crt: responsibleRights) {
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
     * Returns this instance, not a copy, so a clone shares its lists with the original.
     */
    @Override
    public Object clone() {
        return this;
    }
}
