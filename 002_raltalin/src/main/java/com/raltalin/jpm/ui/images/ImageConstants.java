/*
 * Holds image file names together with the package folder they sit in. Every value is a bare file
 * name with no folder, so a complete resource path is the prefix followed by a name. The class has
 * only public static final String fields and no methods.
 */
package com.raltalin.jpm.ui.images;

public class ImageConstants {

	/**
	 * Starts and ends with a slash: the leading one marks a path from the root of the package
	 * tree, matching this class's own package, and the trailing one lets a name be appended
	 * directly, e.g. SWING_IMG_PATH + LOGO_16 gives "/com/raltalin/jpm/ui/images/logo_16.png". As
	 * compile-time constants these values are copied into the classes that read them, so changing
	 * one needs those classes recompiled too.
	 */
	public static final String SWING_IMG_PATH = "/com/raltalin/jpm/ui/images/";

	// Application
	public static final String LOGO_16 = "logo_16.png";
	public static final String LOGO_32 = "logo_32.png";
	/**
	 * These three logos and the three splash images below share one pattern, a common stem
	 * followed by multi, single or viewer, and use hyphens where most other file names do not.
	 */
	public static final String LOGO_16_MULTI = "logo-16-multi.png";
	public static final String LOGO_16_SINGLE = "logo-16-single.png";
	public static final String LOGO_16_VIEWER = "logo-16-viewer.png";
	public static final String SPLASH_MULTI = "splash-multi.png";
	public static final String SPLASH_SINGLE = "splash-single.png";
	public static final String SPLASH_VIEWER = "splash-viewer.png";

	// Various
	public static final String ABOVE = "above.png";
	/**
	 * File names here mix snake_case, camelCase and all-lowercase styles, and each must match its
	 * resource exactly, since lookups inside a jar are case-sensitive. Constants are kept in
	 * roughly alphabetical order of their names.
	 */
	public static final String ASSIGN = "assign.png";
	/**
	 * The *_GUIDE names share topic words with the project branch of the guide tree (info, notes,
	 * calendar, assumptions, risks); nothing in this class links them.
	 */
	public static final String ASSUMPTIONS_GUIDE = "assumptions_guide.png";
	public static final String BELLOW = "bellow.png";
	public static final String BREAK_TASK = "break_task.png";
	/**
	 * BREAK_TASK_CURSOR and the other *_CURSOR constants sit beside similarly named images such as
	 * BREAK_TASK and INSERT_TASK, and point to separate files.
	 */
	public static final String BREAK_TASK_CURSOR = "breakTaskCursor.png";
	public static final String CALENDAR_GUIDE = "calendar_guide.png";
	public static final String CALENDAR = "calendar.png";
	public static final String CATCH_UP = "catch_up.png";
	public static final String CLIENTS = "clients.png";
	public static final String COLLAPSE = "collapse.png";
	public static final String COLORS = "colors.png";
	public static final String COMBO_BUTTON_VISTA = "comboButtonVista.png";
	public static final String COMBO_BUTTON_XP = "comboButtonXP.png";
	public static final String COMPLETE = "complete.png";
	/**
	 * A trailing digit, as in COMPLETE1, CROSS1, DOWN1, INDENT1, INFO1, LINK1, OUTDENT1 and UP1,
	 * names a second, separate file next to the one without it.
	 */
	public static final String COMPLETE1 = "complete1.png";
	public static final String CONFLICT = "conflict.png";
	public static final String CONFLICT_ALL = "conflictAll.png";
	public static final String CONSTRAINT = "constraint.png";
	public static final String COPY = "copy.png";
	public static final String CRITICAL = "critical.png";
	public static final String CROSS = "cross.png";
	public static final String CROSS1 = "cross1.png";
	public static final String CURRENT_PROJECT = "currentProject.png";
	public static final String CUT = "cut.png";
	public static final String DEADLINE = "deadline.png";
	public static final String DEADLINE_HIGHLIGHTED = "deadlineHighlighted.png";
	public static final String DELETE = "delete.png";
	public static final String DOWN = "down.png";
	public static final String DOWN1 = "down1.png";
	public static final String DROPDOWN = "dropdown.png";
	public static final String EDIT = "edit.png";
	public static final String EMAIL_ASSIGNMENTS = "emailAssignments.png";
	/**
	 * EMPTY and NULL are ordinary file names, "empty.png" and "null.png", not an empty string or a
	 * null value.
	 */
	public static final String EMPTY = "empty.png";
	public static final String EXPAND = "expand.png";
	public static final String EXPORT = "export.png";
	public static final String EXTERNAL = "external.png";
	public static final String FILTER = "filter.png";
	public static final String FIRST = "first.png";
	public static final String GANTT = "gantt.png";
	public static final String GO_TO = "go_to.png";
	public static final String HORIZONTAL_FIT = "horizontalFit.png";
	public static final String HUMAN = "human.png";
	public static final String IMPORT = "import.png";
	public static final String INDENT = "indent.png";
	public static final String INDENT1 = "indent1.png";
	public static final String INFO_GUIDE = "info_guide.png";
	public static final String INFO = "info.png";
	public static final String INFO1 = "info1.png";
	public static final String INSERT_LINE = "insertLine.png";
	public static final String INSERT_SUBTAKS = "insertSubtask.png";
	public static final String INSERT_TASK = "insertTask.png";
	public static final String INSERT_TASK_CURSOR = "insertTaskCursor.png";
	public static final String INVALID_LINK_CURSOR = "invalidLinkCursor.png";
	public static final String LAST = "last.png";
	public static final String LINK = "link.png";
	public static final String LINK1 = "link1.png";
	public static final String LINK_POINT_CURSOR = "linkPointCursor.png";
	public static final String LINKS = "links.png";
	public static final String MATERIAL = "material.png";
	public static final String MULTIPLE_PAGE = "multiplePage.png";
	public static final String NEW = "new.png";
	public static final String NEW_FILE = "newFile.png";
	public static final String NEW_LINK_CURSOR = "newLinkCursor.png";
	public static final String NEXT = "next.png";
	public static final String NORMAL_VIEW = "normal_view.png";
	public static final String NOTES_GUIDE = "notes_guide.png";
	public static final String NOTES = "notes.png";
	public static final String NULL = "null.png";
	public static final String ONE_PAGE = "onePage.png";
	public static final String OPEN_FILE = "openFile.png";
	/**
	 * OPEN_HAND and POINTING_HAND, like TREE_CLOSED and TREE_OPEN, map to all-lowercase files, so
	 * the underscore in the constant name does not appear in the file name.
	 */
	public static final String OPEN_HAND = "openhand.png";
	public static final String OUTDENT = "outdent.png";
	public static final String OUTDENT1 = "outdent1.png";
	public static final String PAGE_SETUP = "pageSetup.png";
	public static final String PASTE = "paste.png";
	public static final String PDF = "pdf.png";
	public static final String POINTING_HAND = "pointinghand.png";
	public static final String PREVIOUS = "previous.png";
	public static final String PRINT = "print.png";
	public static final String PRINT_PDF = "printPDF.png";
	public static final String PRINT_PREVIEW = "printPreview.png";
	public static final String PROJECT_PORTFOLIO = "projectPortfolio.png";
	public static final String REDO = "redo.png";
	public static final String RES_SHEET = "res_sheet.png";
	public static final String RESIZE = "resize.png";
	public static final String RISKS_GUIDE = "risks_guide.png";
	public static final String ROUND_VIEW = "round_view.png";
	public static final String SAVE = "save.png";
	public static final String SAVE_AS = "saveAs.png";
	public static final String SELECT_TASK_LINE = "selectTaskLine.png";
	public static final String SHOW_GUIDE = "show_guide.png";
	public static final String SHOW_HEADER = "showHeader.png";
	public static final String SPLIT_GANTT = "splitGantt.png";
	public static final String TASK_SHEET = "task_sheet.png";
	public static final String TREE_CLOSED = "treeclosed.png";
	public static final String TREE_OPEN = "treeopen.png";
	public static final String TUTORIAL = "tutorial.png";
	public static final String UNDO = "undo.png";
	public static final String UNLINK = "unlink.png";
	public static final String UP = "up.png";
	public static final String UP1 = "up1.png";
	public static final String VALID_LINK_CURSOR = "validLinkCursor.png";
	public static final String WBS = "wbs.png";
	public static final String WBS_HOUSE = "wbsHouse.png";
	public static final String ZOOM_IN = "zoom_in.png";
	public static final String ZOOM_OUT = "zoom_out.png";
}
