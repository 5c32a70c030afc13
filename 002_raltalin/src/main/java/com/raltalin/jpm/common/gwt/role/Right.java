/*
 * Defines a fixed catalogue of named permissions as shared static instances. Each one carries a
 * RightCategory that marks its scope: administrative, general, projects where the user is PM or
 * interested, other projects, or tasks where the user is a resource. Each also carries an i18n key
 * for its label. Arrays group the constants: allPosibleRights is the table getRightForName
 * searches, and the max*Rights arrays hold fixed subsets, one per profile name. The static can*
 * and hasAdminRights helpers answer yes or no for a User by asking User.hasRight about one or two
 * constants, and every one of them returns true for a null user.
 */
package com.raltalin.jpm.common.gwt.role;

import com.raltalin.jpm.common.gwt.User;

import java.io.Serializable;

/**
 * Right - a class that represents a right
 */
public class Right implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor arguments run (name, category, i18n key), unlike the field order further down.
	 * The name is what equals and getRightForName match on, so it must differ between constants.
	 */
	public static final Right allAdminRights = new Right("allAdminRights", RightCategory.admin,"rights.allAdminRights");//this right allow the user to make any kind of configuration
	public static final Right useWebInterface = new Right("useWebInterface", RightCategory.general,"rights.useWebInterface");
	public static final Right seeResources = new Right("seeResources", RightCategory.general,"rights.see.resources");
	public static final Right seeResourceCosts = new Right("seeResourceCosts", RightCategory.general,"rights.see.resourceCosts");
	public static final Right seeResourceNotes = new Right("seeResourceNotes", RightCategory.general,"rights.see.resourceNotes");
	public static final Right changeCalendars = new Right("changeCalendars", RightCategory.general,"rights.change.calendars");
	public static final Right changeHumanResourcesName = new Right("changeHumanResourcesName", RightCategory.general,"rights.change.humanResourcesName");
	public static final Right changeHumanResourcesCosts = new Right("changeHumanResourcesCosts", RightCategory.general,"rights.change.humanResourcesCosts");
	public static final Right changeHumanResourcesCalendar = new Right("changeHumanResourcesCalendar", RightCategory.general,"rights.change.humanResourcesCalendar");
	public static final Right changeHumanResourcesOtherData = new Right("changeHumanResourcesOtherData", RightCategory.general,"rights.change.humanResourcesOtherData");
	public static final Right addHumanResources = new Right("addHumanResources", RightCategory.general,"rights.addHumanResources");
	public static final Right deleteHumanResources = new Right("deleteHumanResources", RightCategory.general,"rights.deleteHumanResources");
	public static final Right changeMaterialResourcesName = new Right("changeMaterialResourcesName", RightCategory.general,"rights.change.materialResourcesName");
	public static final Right changeMaterialResourcesCosts = new Right("changeMaterialResourcesCosts", RightCategory.general,"rights.change.materialResourcesCosts");
	public static final Right changeMaterialResourcesOtherData = new Right("changeMaterialResourcesOtherData", RightCategory.general,"rights.change.materialResourcesOtherData");
	public static final Right addMaterialResources = new Right("addMaterialResources", RightCategory.general,"rights.addMaterialResources");
	public static final Right deleteMaterialResources = new Right("deleteMaterialResources", RightCategory.general,"rights.deleteMaterialResources");
	public static final Right createNewProjects = new Right("createNewProjects", RightCategory.general,"rights.createNewProjects");
	public static final Right changeClients = new Right("changeClients", RightCategory.general,"rights.change.clients");
	public static final Right uploadDocuments = new Right("uploadDocuments", RightCategory.general,"rights.uploadDocuments");
	
	/**
	 * This group and the projectManager, interested and resource groups below reuse the same i18n
	 * keys. For example, rights.see.tasksNotes appears in all four groups, so the key alone does
	 * not identify a right; the name and category do.
	 */
	public static final Right seeOtherProjects = new Right("seeOtherProjects", RightCategory.others,"rights.see.otherProjects");
	public static final Right seeProjectsInfoOnOtherProjects = new Right("seeProjectsInfoOnOtherProjects", RightCategory.others,"rights.see.projectsInfo");
	public static final Right seeTasksDocumentsOnOtherProjects = new Right("seeTasksDocumentsOnOtherProjects", RightCategory.others,"rights.see.tasksDocuments");
	public static final Right seeTasksNotesOnOtherProjects = new Right("seeTasksNotesOnOtherProjects", RightCategory.others,"rights.see.tasksNotes");
	public static final Right seeTasksFixedCostsOnOtherProjects = new Right("seeTasksFixedCostsOnOtherProjects", RightCategory.others,"rights.see.tasksFixedCosts");
	public static final Right changeTasksNotesOnOtherProjects = new Right("changeTasksNotesOnOtherProjects", RightCategory.others,"rights.change.tasksNotes");
	public static final Right changeTasksDocumentsOnOtherProjects = new Right("changeTasksDocumentsOnOtherProjects", RightCategory.others,"rights.change.tasksDocuments");
	/**
	 * The name string here reads "changeTasksNameOnOthersProjects", which is not the field name. A
	 * lookup through getRightForName must pass that exact string.
	 */
	public static final Right changeTasksNameOnOtherProjects = new Right("changeTasksNameOnOthersProjects", RightCategory.others,"rights.change.tasksName");
	public static final Right changeTasksCompletionOnOtherProjects = new Right("changeTasksCompletionOnOtherProjects", RightCategory.others,"rights.change.tasksCompletion");
	public static final Right changeTasksScheduleOnOtherProjects = new Right("changeTasksScheduleOnOtherProjects", RightCategory.others,"rights.change.tasksSchedule");
	public static final Right changeProjectsInfoOnOtherProjects = new Right("changeProjectsInfoOnOtherProjects", RightCategory.others,"rights.change.projectsInfo");
	public static final Right changeProjectStructOnOtherProjects = new Right("changeProjectStructOnOtherProjects", RightCategory.others,"rights.change.projectsStruct");
	public static final Right changeTaskDeadlineOnOtherProjects = new Right("changeTaskDeadlineOnOtherProjects", RightCategory.others,"rights.change.tasksDeadline");
	public static final Right changeTasksFixedCostsOnOtherProjects = new Right("changeTasksFixedCostsOnOtherProjects", RightCategory.others,"rights.change.tasksFixedCosts");
	public static final Right changeTaskOtherDataOnOtherProjects = new Right("changeTaskOtherDataOnOtherProjects", RightCategory.others,"rights.change.tasksOtherData");
	/**
	 * As above, the stored name is "assignPMOnOthersProjects", so name lookups must use that
	 * spelling rather than the field name.
	 */
	public static final Right assignPMOnOtherProjects = new Right("assignPMOnOthersProjects", RightCategory.others,"rights.assignPM");//assign or delete user as a PM of other project
	
	//if user is PM of these projects
	public static final Right seeProjectsWherePm = new Right("seeProjectsWherePm", RightCategory.projectManager,"rights.see.projects");
	public static final Right seeProjectsInfoWherePm = new Right("seeProjectsInfoWherePm", RightCategory.projectManager,"rights.see.projectsInfo");
	public static final Right seeTasksNotesWherePm = new Right("seeTasksNotesWherePm", RightCategory.projectManager,"rights.see.tasksNotes");
	public static final Right seeTasksDocumentsWherePm = new Right("seeTasksDocumentsWherePm", RightCategory.projectManager,"rights.see.tasksDocuments");
	public static final Right seeTasksFixedCostsWherePm = new Right("seeTasksFixedCostsWherePm", RightCategory.projectManager,"rights.see.tasksFixedCosts");
	public static final Right changeTasksNotesWherePm = new Right("changeTasksNotesWherePm", RightCategory.projectManager,"rights.change.tasksNotes");
	public static final Right changeTasksDocumentsWherePm = new Right("changeTasksDocumentsWherePm", RightCategory.projectManager,"rights.change.tasksDocuments");
	public static final Right changeTasksNameWherePm = new Right("changeTasksNameWherePm", RightCategory.projectManager,"rights.change.tasksName");
	public static final Right changeTasksCompletionWherePm = new Right("changeTasksCompletionWherePm", RightCategory.projectManager,"rights.change.tasksCompletion");
	public static final Right changeTasksScheduleWherePm = new Right("changeTasksScheduleWherePm", RightCategory.projectManager,"rights.change.tasksSchedule");
	public static final Right changeProjectsInfoWherePm = new Right("changeProjectsInfoWherePm", RightCategory.projectManager,"rights.change.projectsInfo");
	public static final Right changeProjectStructWherePm = new Right("changeProjectStructWherePm", RightCategory.projectManager,"rights.change.projectsStruct");
	public static final Right changeTaskDeadlineWherePm = new Right("changeTaskDeadlineWherePm", RightCategory.projectManager,"rights.change.tasksDeadline");
	public static final Right changeTasksFixedCostsWherePM = new Right("changeTasksFixedCostsWherePM", RightCategory.projectManager,"rights.change.tasksFixedCosts");
	public static final Right changeTaskOtherDataWherePm = new Right("changeTaskOtherDataWherePm", RightCategory.projectManager,"rights.change.tasksOtherData");
	public static final Right assignPMWherePM = new Right("assignPMWherePM", RightCategory.projectManager,"rights.assignPM");
	
	//if user is interested in these projects
	public static final Right seeProjectsWhereInterested = new Right("seeProjectsWhereInterested", RightCategory.interested,"rights.see.projects");
	public static final Right seeProjectsInfoWhereInterested = new Right("seeProjectsInfoWhereInterested", RightCategory.interested,"rights.see.projectsInfo");
	public static final Right seeTasksDocumentsWhereInterested = new Right("seeTasksDocumentsWhereInterested", RightCategory.interested,"rights.see.tasksDocuments");
	public static final Right seeTasksNotesWhereInterested = new Right("seeTasksNotesWhereInterested", RightCategory.interested,"rights.see.tasksNotes");
	public static final Right seeTasksFixedCostsWhereInterested = new Right("seeTasksFixedCostsWhereInterested", RightCategory.interested,"rights.see.tasksFixedCosts");
	public static final Right changeTasksNotesWhereInterested = new Right("changeTasksNotesWhereInterested", RightCategory.interested,"rights.change.tasksNotes");
	public static final Right changeTasksDocumentsWhereInterested = new Right("changeTasksDocumentsWhereInterested", RightCategory.interested,"rights.change.tasksDocuments");
	public static final Right changeTasksNameWhereInterested = new Right("changeTasksNameWhereInterested", RightCategory.interested,"rights.change.tasksName");
	public static final Right changeTasksCompletionWhereInterested = new Right("changeTasksCompletionWhereInterested", RightCategory.interested,"rights.change.tasksCompletion");
	public static final Right changeTasksScheduleWhereInterested = new Right("changeTasksScheduleWhereInterested", RightCategory.interested,"rights.change.tasksSchedule");
	public static final Right changeProjectsInfoWhereInterested = new Right("changeProjectsInfoWhereInterested", RightCategory.interested,"rights.change.projectsInfo");
	public static final Right changeProjectStructWhereInterested = new Right("changeProjectStructWhereInterested", RightCategory.interested,"rights.change.projectsStruct");
	public static final Right changeTaskDeadlineWhereInterested = new Right("changeTaskDeadlineWhereInterested", RightCategory.interested,"rights.change.tasksDeadline");
	public static final Right changeTasksFixedCostsWhereInterested = new Right("changeTasksFixedCostsWhereInterested", RightCategory.interested,"rights.change.tasksFixedCosts");
	public static final Right changeTaskOtherDataWhereInterested = new Right("changeTaskOtherDataWhereInterested", RightCategory.interested,"rights.change.tasksOtherData");
	public static final Right assignPMWhereInterested = new Right("assignPMWhereInterested", RightCategory.interested,"rights.assignPM");
	
	//if user is a resource of these tasks
	public static final Right changeTasksCompletionWhereResource = new Right("changeTasksCompletionWhereResource", RightCategory.resource,"rights.change.tasksCompletion");
	public static final Right seeTasksDocumentsWhereResource = new Right("seeTasksDocumentsWhereResource", RightCategory.resource,"rights.see.tasksDocuments");
	public static final Right seeTasksNotesWhereResource = new Right("seeTasksNotesWhereResource", RightCategory.resource,"rights.see.tasksNotes");
	public static final Right seeTasksFixedCostsWhereResource = new Right("seeTasksFixedCostsWhereResource", RightCategory.resource,"rights.see.tasksFixedCosts");
	public static final Right changeTasksNotesWhereResource = new Right("changeTasksNotesWhereResource", RightCategory.resource,"rights.change.tasksNotes");
	public static final Right changeTasksDocumentsWhereResource = new Right("changeTasksDocumentsWhereResource", RightCategory.resource,"rights.change.tasksDocuments");
	public static final Right changeTasksNameWhereResource = new Right("changeTasksNameWhereResource", RightCategory.resource,"rights.change.tasksName");
	public static final Right changeTasksScheduleWhereResource = new Right("changeTasksScheduleWhereResource", RightCategory.resource,"rights.change.tasksSchedule");
	public static final Right deleteTasksWhereResource = new Right("deleteTasksWhereResource", RightCategory.resource,"rights.deleteTasks");
	
	/**
	 * Only this field takes part in equals. Two Right objects with the same name are equal even
	 * when their category or i18n key differ.
	 */
	private String name;	          // name,  unique
	private String i18NCode;          // i18n code for the right
	/**
	 * Null only for an instance built through the private no-arg constructor.
	 */
	private RightCategory category; // category of the right
	
	
	/**
	 * Lookup table for getRightForName, so a constant left out of this array cannot be found by
	 * name. It holds every constant declared above, grouped as general, PM, interested, resource,
	 * then other projects. These arrays must stay below the constants they list, because Java
	 * rejects a forward reference to a static field by simple name in a static initializer.
	 */
	public static final Right[] allPosibleRights = {
		allAdminRights,
		useWebInterface,
		uploadDocuments,
		seeResources,
		seeResourceCosts,
		seeResourceNotes,
		createNewProjects,
		changeCalendars,
		addHumanResources,
		deleteHumanResources,
		changeHumanResourcesName,
		changeHumanResourcesCosts,
		changeHumanResourcesCalendar,
		changeHumanResourcesOtherData,
		addMaterialResources,
		deleteMaterialResources,
		changeMaterialResourcesName,
		changeMaterialResourcesCosts,
		changeMaterialResourcesOtherData,
		changeClients,
		assignPMWherePM,
		seeProjectsWherePm,
		seeProjectsInfoWherePm,
		seeTasksNotesWherePm,
		seeTasksDocumentsWherePm,
		seeTasksFixedCostsWherePm,
		changeProjectStructWherePm,
		changeProjectsInfoWherePm,
		changeTasksNameWherePm,
		changeTasksScheduleWherePm,
		changeTasksCompletionWherePm,
		changeTaskDeadlineWherePm,
		changeTasksFixedCostsWherePM,
		changeTasksNotesWherePm,
		changeTasksDocumentsWherePm,
		changeTaskOtherDataWherePm,
		assignPMWhereInterested,
		seeProjectsWhereInterested,
		seeProjectsInfoWhereInterested,
		seeTasksNotesWhereInterested,
		seeTasksDocumentsWhereInterested,
		seeTasksFixedCostsWhereInterested,
		changeProjectsInfoWhereInterested,
		changeProjectStructWhereInterested,
		changeTasksNameWhereInterested,
		changeTasksScheduleWhereInterested,
		changeTasksCompletionWhereInterested,
		changeTaskDeadlineWhereInterested,
		changeTasksFixedCostsWhereInterested,
		changeTasksNotesWhereInterested,
		changeTasksDocumentsWhereInterested,
		changeTaskOtherDataWhereInterested,
		seeTasksNotesWhereResource,
		seeTasksDocumentsWhereResource,
		seeTasksFixedCostsWhereResource,
		changeTasksNameWhereResource,
		changeTasksScheduleWhereResource,
		changeTasksCompletionWhereResource,
		changeTasksNotesWhereResource,
		changeTasksDocumentsWhereResource,
		deleteTasksWhereResource,
		assignPMOnOtherProjects,
		seeOtherProjects,
		seeProjectsInfoOnOtherProjects,
		seeTasksNotesOnOtherProjects,
		seeTasksDocumentsOnOtherProjects,
		seeTasksFixedCostsOnOtherProjects,
		changeProjectsInfoOnOtherProjects,
		changeProjectStructOnOtherProjects,
		changeTasksNameOnOtherProjects,
		changeTasksScheduleOnOtherProjects,
		changeTasksCompletionOnOtherProjects,
		changeTaskDeadlineOnOtherProjects,
		changeTasksFixedCostsOnOtherProjects,
		changeTasksNotesOnOtherProjects,
		changeTasksDocumentsOnOtherProjects,
		changeTaskOtherDataOnOtherProjects
		
	};
	
	/**
	 * The admin profile holds only allAdminRights plus useWebInterface. No project-scoped or
	 * resource rights are listed for it.
	 */
	public static final Right[] maxAdminRights = {
		allAdminRights,
		useWebInterface
	};
	
	/**
	 * Same members as allPosibleRights except allAdminRights and uploadDocuments. The PM profile
	 * therefore covers every general, PM, interested, resource and other-project right.
	 */
	public static final Right[] maxPMRights = {
		useWebInterface,
		seeResources,
		seeResourceCosts,
		seeResourceNotes,
		createNewProjects,
		changeCalendars,
		addHumanResources,
		deleteHumanResources,
		changeHumanResourcesName,
		changeHumanResourcesCosts,
		changeHumanResourcesCalendar,
		changeHumanResourcesOtherData,
		addMaterialResources,
		deleteMaterialResources,
		changeMaterialResourcesName,
		changeMaterialResourcesCosts,
		changeMaterialResourcesOtherData,
		changeClients,
		assignPMWherePM,
		seeProjectsWherePm,
		seeProjectsInfoWherePm,
		seeTasksNotesWherePm,
		seeTasksDocumentsWherePm,
		seeTasksFixedCostsWherePm,
		changeProjectsInfoWherePm,
		changeProjectStructWherePm,
		changeTasksNameWherePm,
		changeTasksScheduleWherePm,
		changeTasksCompletionWherePm,
		changeTaskDeadlineWherePm,
		changeTasksFixedCostsWherePM,
		changeTasksNotesWherePm,
		changeTasksDocumentsWherePm,
		changeTaskOtherDataWherePm,
		assignPMWhereInterested,
		seeProjectsWhereInterested,
		seeProjectsInfoWhereInterested,
		seeTasksNotesWhereInterested,
		seeTasksDocumentsWhereInterested,
		seeTasksFixedCostsWhereInterested,
		changeProjectsInfoWhereInterested,
		changeProjectStructWhereInterested,
		changeTasksNameWhereInterested,
		changeTasksScheduleWhereInterested,
		changeTasksCompletionWhereInterested,
		changeTaskDeadlineWhereInterested,
		changeTasksFixedCostsWhereInterested,
		changeTasksNotesWhereInterested,
		changeTasksDocumentsWhereInterested,
		changeTaskOtherDataWhereInterested,
		seeTasksNotesWhereResource,
		seeTasksDocumentsWhereResource,
		seeTasksFixedCostsWhereResource,
		changeTasksNameWhereResource,
		changeTasksScheduleWhereResource,
		changeTasksCompletionWhereResource,
		changeTasksNotesWhereResource,
		changeTasksDocumentsWhereResource,
		deleteTasksWhereResource,
		assignPMOnOtherProjects,
		seeOtherProjects,
		seeProjectsInfoOnOtherProjects,
		seeTasksNotesOnOtherProjects,
		seeTasksDocumentsOnOtherProjects,
		seeTasksFixedCostsOnOtherProjects,
		changeProjectsInfoOnOtherProjects,
		changeProjectStructOnOtherProjects,
		changeTasksNameOnOtherProjects,
		changeTasksScheduleOnOtherProjects,
		changeTasksCompletionOnOtherProjects,
		changeTaskDeadlineOnOtherProjects,
		changeTasksFixedCostsOnOtherProjects,
		changeTasksNotesOnOtherProjects,
		changeTasksDocumentsOnOtherProjects,
		changeTaskOtherDataOnOtherProjects
		
	};
	
	/**
	 * Mostly see* rights from the general, PM, interested and other-project groups. The only
	 * change right is changeTasksCompletionWhereResource, and none of the resource-group see*
	 * rights are included.
	 */
	public static final Right[] maxStakeholderRights = {
		useWebInterface,
		seeResources,
		seeResourceCosts,
		seeResourceNotes,
		seeProjectsWherePm,
		seeProjectsInfoWherePm,
		seeTasksFixedCostsWherePm,
		seeTasksNotesWherePm,
		seeTasksDocumentsWherePm,
		seeProjectsWhereInterested,
		seeProjectsInfoWhereInterested,
		seeTasksNotesWhereInterested,
		seeTasksDocumentsWhereInterested,
		seeTasksFixedCostsWhereInterested,
		seeOtherProjects,
		seeProjectsInfoOnOtherProjects,
		seeTasksNotesOnOtherProjects,
		seeTasksDocumentsOnOtherProjects,
		seeTasksFixedCostsOnOtherProjects,
		changeTasksCompletionWhereResource
	};
	
	/**
	 * The smallest profile: web access plus updating completion on tasks where the user is a
	 * resource.
	 */
	public static final Right[] maxResourceRights = {
		useWebInterface,
		changeTasksCompletionWhereResource
	};
	

	/**
	 * It returns the right with the name argument
	 * 
	 * @param name
	 * @return
	 */
	public static final Right getRightForName(String name){
		// Linear scan in array order, comparing with String.equals. A null or unknown name matches
		// nothing and ends in null, so callers must check the result.
		// getRightForName("seeOtherProjects") returns the shared static seeOtherProjects instance
		// itself, the same reference held in the array.
		for (Right right : Right.allPosibleRights) {
			if(right.getName().equals(name)){
				return right;
			}
		}
		return null;
	}
	
	/**
	 * Required no-arg constructor.
	 */
	private Right() { 
		// Empty strings instead of null keep name.equals in equals from throwing on an instance
		// built this way. The category is still left null.
		this("",null,"");
	}
	
	/**
	 * Public, so rights can be built outside the constants above. However, getRightForName only
	 * finds the instances listed in allPosibleRights.
	 */
	public Right(String name, RightCategory category, String i18NCode) {
		this.name= name;
		this.category= category;
		this.i18NCode=i18NCode;
	}
	
	public String getName() {
		return name;
	}

	public String getI18NCode() {
		return i18NCode;
	}

	public boolean equals(Object object) {
		// The cast is unchecked: a non-Right argument throws ClassCastException, and a null
		// argument throws NullPointerException at r.getName(). Only names are compared, so new
		// Right("seeResources", RightCategory.admin, "x") equals Right.seeResources.
		Right r= (Right)object;
		if(name.equals(r.getName()))
			return true;
		else
			return false;
	}

	/**
	 * It checks if the user can add new projects 
	 * 
	 * @param user
	 * @return Can add new projects or not
	 */
	public static boolean canAddProjects(User user) {
		// A null user passes this check and every other check in the class. Otherwise the answer
		// depends entirely on what User.hasRight reports for createNewProjects.
		if(user == null){
			return true;
		}else if(user.hasRight(Right.createNewProjects)){
			return true;
		}
		return false;
	}
	
	/**
	 * It checks if the user can import projects; an import creates new projects
	 * 
	 * @param user
	 * @return Can import projects or not
	 */
	public static boolean canImportProjects(User user) {
		// Importing has no right of its own; it hinges on createNewProjects through
		// canAddProjects.
		return canAddProjects(user);
	}
	
	/**
	 * It checks if the user can add new cost resources; they come under the right to add
	 * material resources
	 * 
	 * @param user
	 * @return Can add new cost resources or not
	 */
	public static boolean canAddCostResources(User user) {
		// Cost resources have no right of their own; the result follows addMaterialResources.
		return canAddMaterialResources(user);
	}
	
	/**
	 * It checks if the user can delete cost resources; they come under the right to delete
	 * material resources
	 * 
	 * @param user
	 * @return Can delete cost resources or not
	 */
	public static boolean canDeleteCostResources(User user) {
		return canDeleteMaterialResources(user);
	}
	
	/**
	 * It checks if the user can add new human resources
	 * 
	 * @param user
	 * @return Can add new human resources or not
	 */
	public static boolean canAddHumanResources(User user) {
		// Same pattern as canAddProjects, keyed on addHumanResources alone.
		if(user == null){
			return true;
		}else if(user.hasRight(Right.addHumanResources)){
			return true;
		}
		return false;
	}
	
	/**
	 * It checks if the user can delete human resources
	 * 
	 * @param user
	 * @return Can delete human resources or not
	 */
	public static boolean canDeleteHumanResources(User user) {
		// Keyed on deleteHumanResources alone. Holding addHumanResources does not grant deletion.
		if(user == null){
			return true;
		}else if(user.hasRight(Right.deleteHumanResources)){
			return true;
		}
		return false;
	}
	
	/**
	 * It checks if the user can add new material resources
	 * 
	 * @param user
	 * @return Can add new material resources or not
	 */
	public static boolean canAddMaterialResources(User user) {
		// The answer to canAddCostResources also comes from this check.
		if(user == null){
			return true;
		}else if(user.hasRight(Right.addMaterialResources)){
			return true;
		}
		return false;
	}
	
	/**
	 * It checks if the user can delete material resources
	 * 
	 * @param user
	 * @return Can delete material resources or not
	 */
	public static boolean canDeleteMaterialResources(User user) {
		// The answer to canDeleteCostResources also comes from this check.
		if(user == null){
			return true;
		}else if(user.hasRight(Right.deleteMaterialResources)){
			return true;
		}
		return false;
	}	
	
	/**
	 * It checks if the user can add new Clients
	 * 
	 * @param user
	 * @return Can add new clients  or not
	 */
	public static boolean canAddClients(User user) {
		// Adding, deleting and changing clients all hinge on the single changeClients right.
		// Splitting them apart means adding separate rights and changing these helpers.
		return canChangeClients(user);
	}
	
	/**
	 * It checks if the user can delete Clients
	 * 
	 * @param user
	 * @return Can delete Clients  or not
	 */
	public static boolean canDeleteClients(User user) {
		return canChangeClients(user);
	}	
	
	/**
	 * It checks if the user can change Clients
	 * 
	 * @param user
	 * @return Can change Clients  or not
	 */
	public static boolean canChangeClients(User user) {
		// The shared test behind canAddClients, canDeleteClients and this method.
		if(user == null){
			return true;
		}else if(user.hasRight(Right.changeClients)){
			return true;
		}
		return false;
	}
	
	/**
	 * It checks if the user can list projects 
	 * 
	 * @param user
	 * @return can list projects
	 */
	public static boolean canListProjects(User user) {
		// Unlike the single-right helpers, this one accepts either of two rights, checking
		// allAdminRights first, so an admin passes without seeOtherProjects. A user for whom
		// hasRight is false for both gets false, whatever PM or interested rights they hold.
		if (user == null) {
			return true;
		} else if (user.hasRight(Right.allAdminRights)) {
			return true;
		} else if(user.hasRight(seeOtherProjects)){
			return true;
		}
		return false;
	}

	/**
	 * It checks if the user can change calendars
	 * 
	 * @param user
	 * @return can change calendars
	 */
	public static boolean canChangeCalendars(User user) {
		// Only changeCalendars is consulted here. changeHumanResourcesCalendar is a separate right
		// that this method does not check.
		if(user == null){
			return true;
		}else if(user.hasRight(changeCalendars)){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null for an instance made through the private no-arg constructor.
	 */
	public RightCategory getCategory() {
		return category;
	}
	
	/**
	 * It checks if the user has administrative rights
	 * 
	 * @param user
	 * @return has administrative rights or not
	 */
	public static boolean hasAdminRights(User user) {
		// Tests allAdminRights alone, the same right canListProjects accepts as an alternative to
		// seeOtherProjects.
		if(user == null){
			return true;
		}else if(user.hasRight(allAdminRights)){
			return true;
		}
		return false;
	}
	
}
