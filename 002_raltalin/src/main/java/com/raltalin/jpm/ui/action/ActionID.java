/*
 * Provides the identifiers used to register and look up UI actions, as a fixed set of singleton
 * constants. Each id is a distinct `ActionID` object carrying no data. Lookups such as
 * `ActionManager.getAction` therefore tell ids apart only by object identity. Constants are
 * grouped loosely by menu area, but declaration order has no meaning because the class stores no
 * ordinal or name.
 */
package com.raltalin.jpm.ui.action;

/**
 * Class for defining action ids.
 * 
 * If an action is shared between views they must use the same id.
 */
public class ActionID {

	/**
	 * The private constructor means the static constants below are the only instances that can
	 * ever exist, so comparing ids with == is enough.
	 */
	private ActionID() {
		// prevent instantiation
	}

	/**
	 * `equals`, `hashCode` and `toString` are not overridden, so printing an id shows only the
	 * default `Object` form and not its constant name.
	 */
	public static final ActionID APPLICATION_HIDE = new ActionID();
	public static final ActionID APPLICATION_SHOW = new ActionID();

	public static final ActionID FILE_EXIT = new ActionID();
	public static final ActionID FILE_NEW = new ActionID();
	public static final ActionID FILE_OPEN = new ActionID();
	/**
	 * Server ids sit among the file ids but are separate objects, so a server action and a file
	 * action never collide in a lookup.
	 */
	public static final ActionID SERVER_CONNECT = new ActionID();
	public static final ActionID SERVER_VERSION = new ActionID();
	public static final ActionID SERVER_SAVE = new ActionID();
	public static final ActionID SERVER_DISCONNECT = new ActionID();
	public static final ActionID SERVER_SETTINGS = new ActionID();
	public static final ActionID SERVER_UPDATE = new ActionID();

	/**
	 * `FILE_SAVE` and `FILE_SAVE_AS` are distinct ids, so Save and Save As are registered and
	 * enabled independently.
	 */
	public static final ActionID FILE_SAVE = new ActionID();
	public static final ActionID FILE_SAVE_AS = new ActionID();
	public static final ActionID FILE_OPEN_DROPBOX = new ActionID();
	public static final ActionID FILE_OPEN_GDRIVE = new ActionID();
	public static final ActionID FILE_OPEN_SKYDRIVE = new ActionID();
	public static final ActionID FILE_SAVE_DROPBOX = new ActionID();
	public static final ActionID FILE_SAVE_GDRIVE = new ActionID();
	public static final ActionID FILE_SAVE_SKYDRIVE = new ActionID();
	public static final ActionID FILE_IMPORT = new ActionID();

	public static final ActionID PROJECT_IMPORT_PROJECTS = new ActionID();
	public static final ActionID PROJECT_EXPORT_PROJECTS = new ActionID();
	public static final ActionID PROJECT_RESTORE_PROJECTS = new ActionID();
	public static final ActionID PROJECT_ARCHIVE_PROJECTS = new ActionID();
	public static final ActionID PROJECT_PUBLISH_PROJECTS = new ActionID();

	public static final ActionID REPORTS_PROJECT_INFO = new ActionID();
	public static final ActionID REPORTS_PROJECT_STATUS = new ActionID();
	public static final ActionID REPORTS_CALENDAR = new ActionID();
	public static final ActionID REPORTS_CRITICAL_TASKS = new ActionID();
	public static final ActionID REPORTS_COSTS = new ActionID();
	public static final ActionID REPORTS_TASK_DETAILS = new ActionID();
	public static final ActionID REPORTS_RESOURCE_ASSIGNMENTS = new ActionID();
	public static final ActionID REPORTS_PROJECT_INVOICE = new ActionID();
	public static final ActionID REPORTS_TASK_COSTS = new ActionID();
	public static final ActionID REPORTS_RESOURCE_COSTS = new ActionID();
	public static final ActionID REPORTS_RESOURCE_WORK = new ActionID();

	/**
	 * `FILE_EXPORT` is declared apart from the other file ids; since only identity matters, moving
	 * a declaration changes nothing at runtime.
	 */
	public static final ActionID FILE_EXPORT = new ActionID();

	public static final ActionID FILE_PAGE_SETUP = new ActionID();
	public static final ActionID FILE_PRINT_PREVIEW = new ActionID();
	public static final ActionID FILE_PRINT = new ActionID();
	public static final ActionID FILE_PRINT_TO = new ActionID();
	public static final ActionID FILE_CLOSE = new ActionID();

	/**
	 * `ActionFileSave` fetches the actions stored under these two ids and casts them to
	 * `ActionEditUndo` and `ActionEditRedo`. Whatever is registered under them must be of those
	 * types, or a save fails with a `ClassCastException`.
	 */
	public static final ActionID EDIT_UNDO = new ActionID();
	public static final ActionID EDIT_REDO = new ActionID();

	public static final ActionID SETTINGS_OPTIONS = new ActionID();
	public static final ActionID SETTINGS_CALENDAR = new ActionID();

	public static final ActionID TOOLS_SAVE_BASELINE = new ActionID();
	public static final ActionID TOOLS_CLEAR_BASELINE = new ActionID();
	public static final ActionID TOOLS_COMPARE_BASELINE = new ActionID();
	public static final ActionID TOOLS_HIDE_BASELINE = new ActionID();

	public static final ActionID VIEW_WBS = new ActionID();
	public static final ActionID VIEW_GANTT = new ActionID();
	public static final ActionID VIEW_TASK_SHEET = new ActionID();
	public static final ActionID VIEW_RESOURCES = new ActionID();
	public static final ActionID VIEW_CLIENTS = new ActionID();
	public static final ActionID VIEW_RESOURCE_SHEET = new ActionID();
	public static final ActionID VIEW_EPS = new ActionID();
	public static final ActionID VIEW_TRACKING_GANTT = new ActionID();
	public static final ActionID VIEW_GUIDE = new ActionID();
	public static final ActionID VIEW_GUIDE_DETAILS = new ActionID();

	/**
	 * `HELP_ABOUT` is the id for the about action; the tutorial action has no id here and is not
	 * looked up through it.
	 */
	public static final ActionID HELP_ABOUT = new ActionID();
	public static final ActionID HELP_CONTENTS = new ActionID();

}
