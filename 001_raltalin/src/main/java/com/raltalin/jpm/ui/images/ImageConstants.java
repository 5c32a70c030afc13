/*
 * Holds the classpath folders and file names of the application's PNG images and cursors, plus
 * getHDPIName for choosing a scaled variant. Callers build a resource path by joining
 * SWING_IMG_PATH with getHDPIName(name) and load it through getResource, as the resource view does
 * for INFO and FILTER. Every name constant is a bare file name ending in ".png", which getHDPIName
 * relies on for its substitution. A scaled variant is chosen only on Windows and Linux, and only
 * from the font scale UIManager reports at call time.
 */
package com.raltalin.jpm.ui.images;

import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.util.SystemUtilities;

public class ImageConstants {

	/**
	 * Absolute classpath folder that starts and ends with a slash, so a bare file name can be
	 * appended directly.
	 */
	public static final String SWING_IMG_PATH = "/com/raltalin/jpm/ui/images/";
	/**
	 * Cursor subfolder of the image folder, also ending with a slash so a file name can be
	 * appended.
	 */
	public static final String SWING_IMG_CURSOR_PATH = "/com/raltalin/jpm/ui/images/cursor/";
			
	/**
	 * Application logos, one file per variant (multi, single, viewer) at each size; the size is
	 * part of the file name.
	 */
	public static final String LOGO_16_MULTI = "multi_16x16.png";
	public static final String LOGO_16_SINGLE = "single_16x16.png";
	public static final String LOGO_16_VIEWER = "viewer_16x16.png";
	
	public static final String LOGO_32_MULTI = "multi_32x32.png";
	public static final String LOGO_32_SINGLE = "single_32x32.png";
	public static final String LOGO_32_VIEWER = "viewer_32x32.png";
	
	public static final String LOGO_46_MULTI = "multi_46x46.png";
	public static final String LOGO_46_SINGLE = "single_46x46.png";
	public static final String LOGO_46_VIEWER = "viewer_46x46.png";
	
	public static final String LOGO_64_MULTI = "multi_64x64.png";
	public static final String LOGO_64_SINGLE = "single_64x64.png";
	public static final String LOGO_64_VIEWER = "viewer_64x64.png";
	
	public static final String LOGO_128_MULTI = "multi_128x128.png";
	public static final String LOGO_128_SINGLE = "single_128x128.png";
	public static final String LOGO_128_VIEWER = "viewer_128x128.png";
	
	public static final String LOGO_256_MULTI = "multi_256x256.png";
	public static final String LOGO_256_SINGLE = "single_256x256.png";
	public static final String LOGO_256_VIEWER = "viewer_256x256.png";
	
	/**
	 * Splash images; the multi, single and viewer variants each also have a no-shadow file, the
	 * planner one does not.
	 */
	public static final String SPLASH_PLANNER = "splash-planner.png";
	
	public static final String SPLASH_MULTI = "splash-multi.png";
	
	public static final String SPLASH_SINGLE = "splash-single.png";
	
	public static final String SPLASH_VIEWER = "splash-viewer.png";
	
	public static final String SPLASH_MULTI_NO_SHADOW = "splash-multi-noShadow.png";
	
	public static final String SPLASH_SINGLE_NO_SHADOW = "splash-single-noShadow.png";
	
	public static final String SPLASH_VIEWER_NO_SHADOW = "splash-viewer-noShadow.png";
	
	/**
	 * General image names in roughly alphabetical order; each is a bare file name that the caller
	 * resolves against a folder above, optionally through getHDPIName.
	 */
	public static final String ABOVE = "above.png";
	
	public static final String ADD = "add.png";
	
	public static final String ASSIGN = "assign.png";
	
	public static final String ASSUMPTIONS_GUIDE = "assumptions_guide.png";
	
	public static final String BELLOW = "bellow.png";
	
	public static final String BREAK_TASK = "break_task.png";
	
	/**
	 * Cursor image names such as this one sit in the same alphabetical list as the icons.
	 */
	public static final String BREAK_TASK_CURSOR = "breakTaskCursor.png";
	
	public static final String CALENDAR_GUIDE = "calendar_guide.png";
	
	public static final String CALENDAR = "calendar.png";
	
	public static final String CATCH_UP = "catch_up.png";
	
	public static final String CLIENTS = "clients.png";
	
	public static final String COLLAPSE = "collapse.png";
	
	public static final String COLORS = "colors.png";
	
	public static final String COMBO_BUTTON = "comboButton.png";
	
	public static final String COMPLETE  = "complete.png";
	
	public static final String COMPLETION =  "completion.png";
	
	public static final String CONFLICT = "conflict.png";
	
	public static final String CONFLICTS = "conflicts.png";
	
	public static final String CONFLICTS_ALL = "conflictsAll.png";
	
	public static final String CONSTRAINT = "constraint.png";
	
	public static final String COPY = "copy.png";
	
	public static final String CRITICAL = "critical.png";
	
	public static final String CROSS = "cross.png";
	
	public static final String CURRENT_PROJECT = "currentProject.png";
	
	public static final String CUT = "cut.png";
	
	public static final String DEADLINE = "deadline.png";
	
	public static final String DEADLINE_CHART = "deadlineChart.png";
	
	public static final String DEADLINE_CHART_HIGHLIGHTED = "deadlineChartHighlighted.png";
	
	public static final String DELETE = "delete.png";
	
	public static final String DOCUMENTS = "documents.png";
	
	public static final String DOWN = "down.png";
	
	public static final String DROPBOX = "dropbox.png";
	
	public static final String GDRIVE = "gdrive.png";
	
	public static final String SKYDRIVE = "skydrive.png";
	
	public static final String DROPDOWN = "dropdown.png";
	
	public static final String EDIT = "edit.png";
		
	public static final String EMAIL_ASSIGNMENTS = "emailAssignments.png";
	
	public static final String EMPTY = "empty.png";
	
	public static final String EXPAND = "expand.png";
	
	public static final String EXPORT = "export.png";
	
	public static final String EXTERNAL = "external.png";
	
	public static final String FILTER = "filter.png";
	
	public static final String FIRST = "first.png";
	
	public static final String GANTT = "gantt.png";
	
	public static final String GO_TO = "go_to.png";
	
	public static final String GUIDE_CLOSE = "guideClose.png";
	
	public static final String GUIDE_NEXT = "guideNext.png";
	
	public static final String GUIDE_PREVIOUS = "guidePrevious.png";
	
	public static final String GUIDE_SHOW = "guideShow.png";
	
	public static final String HORIZONTAL_FIT = "horizontalFit.png";
	
	public static final String HUMAN = "human.png";
	
	public static final String IMPORT = "import.png";
		
	public static final String INDENT = "indent.png";
	
	public static final String INFO_GUIDE = "info_guide.png";
	
	public static final String INFO = "info.png";
	
	public static final String INSERT_LINE = "insertLine.png";
	
	public static final String INSERT_SUBTAKS = "insertSubtask.png";
	
	public static final String INSERT_TASK = "insertTask.png";
	
	public static final String INSERT_TASK_CURSOR = "insertTaskCursor.png";
	
	public static final String INVALID_LINK_CURSOR = "invalidLinkCursor.png";
	
	public static final String LAST = "last.png";
	
	public static final String LINK = "link.png";	
	
	public static final String LINK_POINT_CURSOR = "linkPointCursor.png";
	
	public static final String LINKS = "links.png";	
	
	public static final String MULTIPLE_PAGE = "multiplePage.png";
	
	public static final String NEW_FILE = "newFile.png";
	
	public static final String NEW_LINK_CURSOR = "newLinkCursor.png";
	
	public static final String NEXT = "next.png";
	
	public static final String NORMAL_VIEW = "normal_view.png";
	
	public static final String ROUND_VIEW = "round_view.png";
	
	public static final String NOTES_GUIDE = "notes_guide.png";
	
	public static final String NOTES = "notes.png";	
	
	public static final String NULL = "null.png";
	
	public static final String ONE_PAGE = "onePage.png";
	
	public static final String OPEN_FILE = "openFile.png";
	
	public static final String OPEN_HAND = "openhand.png";
	
	public static final String OUTDENT = "outdent.png";
	
	public static final String PAGE_SETUP = "pageSetup.png";
	
	
	public static final String PASTE = "paste.png";
	
	public static final String POINTING_HAND = "pointinghand.png";
		
	public static final String PREVIOUS = "previous.png";	
	
	public static final String PRINT = "print.png";
	
	public static final String PRINT_PDF = "printPDF.png";
	
	public static final String PRINT_PREVIEW = "printPreview.png";
	
	public static final String PROJECT_PORTFOLIO = "projectPortfolio.png";
	
	public static final String RECURRENT_TASK = "recurrent_task.png";
	
	public static final String REDO = "redo.png";
	
	public static final String RES_SHEET = "res_sheet.png";
	
	public static final String RESIZE = "resize.png";
	
	public static final String RISKS_GUIDE = "risks_guide.png";
	
	public static final String SAVE = "save.png";
	
	public static final String SAVE_AS = "saveAs.png";
	
	public static final String SELECT_TASK_LINE = "selectTaskLine.png";	
	
	public static final String SHOW_HEADER = "showHeader.png";
	
	public static final String SPLIT_GANTT = "splitGantt.png";
	
	public static final String TASK_SHEET ="task_sheet.png";	
	
	public static final String TREE_CLOSED = "tree_closed.png";
	
	public static final String TREE_OPENED = "tree_opened.png";
	
	public static final String TUTORIAL = "tutorial.png";	
		
	public static final String UNDO = "undo.png";
	
	public static final String UNLINK = "unlink.png";
	
	public static final String UP = "up.png";
	
	public static final String VALID_LINK_CURSOR = "validLinkCursor.png";
	
	public static final String WBS = "wbs.png";
	
	public static final String WBS_HOUSE = "wbsHouse.png";
	
	public static final String ZOOM_IN = "zoom_in.png";
	
	public static final String ZOOM_OUT = "zoom_out.png";	
	
	// Picks the larger image variant on Windows and Linux when the font scale is high
	public static final String getHDPIName(String imageName) {
		
		// Other operating systems always get the plain name, whatever the font scale.
		if (SystemUtilities.isOSWindows() || SystemUtilities.isOSLinux()) { 
			
			if (UIManager.getInstance().getFontScale() > 2.0f) return imageName.replace(".png", "@2x.png");		
			else if (UIManager.getInstance().getFontScale() > 1.5f) return imageName.replace(".png", "@1x.png");
		}
		
		// A name without ".png" also comes back unchanged from the branches above, because replace
		// finds nothing to substitute.
		return imageName;
	}
	
	
}
