/*
 * Saves and restores the workspace's screen layout as an XML settings element. It covers toolbar
 * visibility, the active view and, for each view, its table columns (visibility, order, width) and
 * its split panes; chart views also keep their time scale cursor, focus point and bar colours.
 * storeSettings reads the live view components through SwingCommon's workspace and builds a tree
 * of text elements. loadSettings walks such a tree in document order and pushes each value back
 * into the same components, while loadColumnsSettings restores only column layouts. Both sides
 * share the element names in the constants, and the load side finds children by name with
 * getChildNode, so child order inside a view element does not matter.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.view.JProjectViewClients;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.component.view.JProjectViewPortfolio;
import com.raltalin.jpm.ui.component.view.JProjectViewResourceSheet;
import com.raltalin.jpm.ui.component.view.JProjectViewResources;
import com.raltalin.jpm.ui.component.view.JProjectViewRisks;
import com.raltalin.jpm.ui.component.view.JProjectViewTaskSheet;
import com.raltalin.jpm.ui.component.view.JProjectViewWBS;
import com.raltalin.jpm.ui.core.Data;
import com.raltalin.jpm.ui.core.ProjectData;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.ChartUIConfiguration;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.util.XmlUtil;

import java.awt.Color;

import javax.swing.JSplitPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and constants; all state it reads or writes lives in the Swing
 * components fetched from the workspace's area view.
 */
public class ApplicationLoader {
	
	/**
	 * Values of split-orientation: left and right name the single side that remains visible, and
	 * center means both sides show and a divider position is stored as well.
	 */
	private static final String LEFT = "left";
	private static final String CENTER = "center";
	private static final String RIGHT = "right";	
	
	/**
	 * Name of the element that storeSettings returns; loadSettings and loadColumnsSettings iterate
	 * the direct children of such an element.
	 */
	public static final String SETTINGS = "settings";
	/**
	 * Text element holding the name of the view that was active when the settings were stored.
	 */
	private static final String CURRENT_VIEW = "current-view";
	
	/**
	 * One view element per stored view; its view-name child selects the load method, and a
	 * Gantt-style view element also holds a nested view element for its embedded resource sheet.
	 */
	private static final String VIEW = "view";
	private static final String VIEW_NAME = "view-name";
	
	/**
	 * Per-column element: hidden columns carry only name and visibility, while visible columns
	 * also carry their on-screen order and width.
	 */
	private static final String COLUMN = "column";
	private static final String COLUMN_NAME = "column-name";
	private static final String COLUMN_VISIBLE = "column-visible";
	private static final String COLUMN_ORDER = "column-order";
	private static final String COLUMN_WIDTH = "column-width";
	
	
	//Split panes
	private static final String VERTICAL_SPLIT = "vertical-split";
	/**
	 * Vertical and horizontal hold a view's outer split and a chart's inner split, and leveling
	 * holds the Gantt view's leveling split pane; each holds an orientation and, for center only,
	 * a position.
	 */
	private static final String HORIZONTAL_SPLIT = "horizontal-split";
	private static final String LEVELING_SPLIT = "leveling-split";
	private static final String SPLIT_ORIENTATION = "split-orientation";
	private static final String SPLIT_POSITION = "split-position";
	
	
	private static final String APPLICATION = "application";
	
	private static final String GUIDE = "guide";
	private static final String GUIDE_DETAILS = "guide-details";
	
	/**
	 * Container for the seven chart bar colours, each stored as the integer from Color.getRGB.
	 */
	private static final String COLOR_BARS = "bar-colors";
	private static final String FOCUS_POINT = "focus-point";
	private static final String COLOR_TASK = "task-color";
	private static final String COLOR_PHASE = "phase-color";
	private static final String COLOR_PROJECT = "project-color";
	private static final String COLOR_MILESTONE = "milestone-color";
	private static final String COLOR_TASK_CRITICAL = "task-critical-color";
	private static final String COLOR_BASELINE = "baseline-color";
	private static final String COLOR_TASK_COMPLETION = "completion-color";
	
	/**
	 * Container for the five toolbar visibility flags read by loadToolBar.
	 */
	private static final String TOOLBARS = "toolbars";
	
	private static final String MAIN_TOOLBAR = "main-toolbar";
	private static final String PROJECT_TOOLBAR = "project-toolbar";
	private static final String MAIL_TOOLBAR = "mail-toolbar";
	private static final String VIEW_TOOLBAR = "view-toolbar";
	private static final String BUTTON_TOOLBAR = "button-toolbar";
	
	
	/**
	 * The TimeScaleManager's current scale cursor, stored as int text and parsed back with
	 * Integer.parseInt.
	 */
	private static final String SCALE_CURSOR = "scale-cursor";
	
	/**
	 * Builds the whole settings element from the live workspace. Children are appended in the
	 * order loadSettings later processes them: current-view comes before every view element, so on
	 * load the active view is switched before any layout is restored. Human and material resources
	 * produce two view elements from one component, and four entries build their view through
	 * storeGantt, each from a different view component.
	 */
	public static Element storeSettings(Document document) {
			
		Element settings = document.createElement(SETTINGS);
		
		// These three elements carry no content; loadSettings skips them by name, so they only
		// mark the structure.
		Element application = document.createElement(APPLICATION);
		Element guide = document.createElement(GUIDE);
		Element guideDetails = document.createElement(GUIDE_DETAILS);
		// The current view name comes straight from the area view; loadSettings later passes this
		// same text to setActiveView.
		Element currentView = XmlUtil.createTextElement(document, CURRENT_VIEW, SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getCurrentViewName());
		
		settings.appendChild(application);
		settings.appendChild(guide);
		settings.appendChild(guideDetails);
		settings.appendChild(currentView);
		// Toolbar flags are written right after current-view and before all view elements,
		// matching the branches loadSettings checks.
		settings.appendChild(storeToolBar(document));
		settings.appendChild(storeEPS(document));
		settings.appendChild(storeRisks(document));
		settings.appendChild(storeCreateWBS(document));
		settings.appendChild(storeScheduleTasks(document));    
		settings.appendChild(storeHumanEquipment(document));
		settings.appendChild(storeMaterial(document));
		settings.appendChild(storeClients(document));
		settings.appendChild(storeAssignResources(document)); 
		settings.appendChild(storeLevelResources(document)); 
		settings.appendChild(storeAdditionalCosts(document));
		settings.appendChild(storeUpdateTasks(document));
		settings.appendChild(storeResourceSheet(document));
		
		return settings;
		
	}
	
	/**
	 * Writes each of the five toolbar flags as the text true or false. loadToolBar reads them back
	 * with Boolean.parseBoolean, which gives true only for the word true in any letter case.
	 */
	private static Element storeToolBar(Document document) {
		
		UIManager uiManager = UIManager.getInstance();
		
		Element toolbars = document.createElement(TOOLBARS);
		toolbars.appendChild(XmlUtil.createTextElement(document, MAIN_TOOLBAR, uiManager.isShowMainToolBar()+""));
		toolbars.appendChild(XmlUtil.createTextElement(document, PROJECT_TOOLBAR, uiManager.isShowProjectToolBar()+""));
		toolbars.appendChild(XmlUtil.createTextElement(document, MAIL_TOOLBAR, uiManager.isShowMailToolBar()+""));
		toolbars.appendChild(XmlUtil.createTextElement(document, VIEW_TOOLBAR, uiManager.isShowViewToolBar()+""));    
		toolbars.appendChild(XmlUtil.createTextElement(document, BUTTON_TOOLBAR, uiManager.isShowButtonToolBar()+""));
		
		return toolbars;
	}
	
	
	
	/**
	 * Writes one column element per model column into view, in two passes. The first pass finds
	 * model columns missing from the view; the second walks the visible columns in their current
	 * view order, so the order values written run 0, 1, 2 and so on. For example, with model
	 * columns A, B, C, where B is hidden and the screen shows C then A, the output is B hidden,
	 * then C with order 0, then A with order 1.
	 */
	private static void storeTreeTable(Document document, JTreeTable treeTable, TableModel model, Element view) {
		
		Element column;
		
		int idxColumn;
		
		for (int i=0; i<model.getColumnCount(); i++) {
			
			// convertColumnIndexToView returns -1 when the model column has no column in the
			// column model, which is how a hidden column shows up here.
			idxColumn = treeTable.convertColumnIndexToView(i);
			
			
			column = document.createElement(COLUMN);
			
			// A view index of -1 means the column is hidden; hidden columns are stored first
			if (idxColumn == -1) {
				// Hidden columns are named by the model's column name, visible ones below by the
				// column identifier; loadTreeTable looks both up with getColumnExt, which matches
				// identifiers, so the two texts must agree for a hidden column to be found again.
				column.appendChild(XmlUtil.createTextElement(document, COLUMN_NAME, treeTable.getModel().getColumnName(i)));
				column.appendChild(XmlUtil.createTextElement(document, COLUMN_VISIBLE, false+""));		
				view.appendChild(column);
			}
			
		}
		
		// These are view indexes, so i is the column's position on screen and is written as
		// column-order.
		for (int i=0; i<treeTable.getColumnCount(); i++) {
			
			column = document.createElement(COLUMN);
			column.appendChild(XmlUtil.createTextElement(document, COLUMN_NAME, treeTable.getColumn(i).getIdentifier().toString()));
			column.appendChild(XmlUtil.createTextElement(document, COLUMN_VISIBLE, true+""));
			column.appendChild(XmlUtil.createTextElement(document, COLUMN_ORDER, i+""));
			// getWidth is the current rendered width in pixels; on load it is applied as the
			// preferred width.
			column.appendChild(XmlUtil.createTextElement(document, COLUMN_WIDTH, treeTable.getColumn(i).getWidth()+""));			
			
			view.appendChild(column);
		}
	}
	
	/**
	 * Records which side of the split is showing. The left component is tested first, so a pane
	 * with both sides hidden is stored as right. Only the center case writes the divider location,
	 * and loadSplitPane reads a position only for center, so a collapsed pane keeps whatever
	 * divider location it already has when restored.
	 */
	private static void storeSplitPane(Document document, JSplitPane splitPane, Element splitView) {
			
		if (splitPane.getLeftComponent().isVisible() == false) {
			splitView.appendChild(XmlUtil.createTextElement(document, SPLIT_ORIENTATION, RIGHT));
		}
		else if (splitPane.getRightComponent().isVisible() == false) {
			splitView.appendChild(XmlUtil.createTextElement(document, SPLIT_ORIENTATION, LEFT));
		} else {
			splitView.appendChild(XmlUtil.createTextElement(document, SPLIT_ORIENTATION, CENTER));
			// The divider location is in pixels and goes back through setDividerLocation(int) on
			// load.
			splitView.appendChild(XmlUtil.createTextElement(document, SPLIT_POSITION, splitPane.getDividerLocation()+""));
		}
			

	}
	
	/**
	 * Writes each chart colour as the signed int from Color.getRGB, which packs alpha, red, green
	 * and blue into one value; opaque red, for example, becomes -65536. loadBarColors rebuilds it
	 * with new Color(int), which reads only the red, green and blue bits and makes the colour
	 * opaque.
	 */
	private static void storeBarColors(Document document, ChartUIConfiguration chartConfig, Element colorBars) {
		
		colorBars.appendChild(XmlUtil.createTextElement(document, COLOR_TASK, (chartConfig.getTaskColor().getRGB())+""));
		colorBars.appendChild(XmlUtil.createTextElement(document, COLOR_PHASE, (chartConfig.getPhaseTaskColor().getRGB())+""));
		colorBars.appendChild(XmlUtil.createTextElement(document, COLOR_MILESTONE, (chartConfig.getMilestoneColor().getRGB())+""));
		colorBars.appendChild(XmlUtil.createTextElement(document, COLOR_PROJECT, (chartConfig.getProjectTaskColor().getRGB())+""));
		colorBars.appendChild(XmlUtil.createTextElement(document, COLOR_BASELINE, (chartConfig.getBaselineColor().getRGB())+""));
		colorBars.appendChild(XmlUtil.createTextElement(document, COLOR_TASK_CRITICAL, (chartConfig.getTaskCriticalColor().getRGB())+""));
		colorBars.appendChild(XmlUtil.createTextElement(document, COLOR_TASK_COMPLETION, (chartConfig.getTaskCompletionColor().getRGB())+""));		
	}
	
	
	/**
	 * Same two-pass layout as storeTreeTable, for a plain JXTable: hidden model columns first with
	 * only name and visibility, then the visible columns in view order with order and width.
	 */
	private static void storeTable(Document document, JXTable table, TableModel model, Element view) {
		
		Element column;
		
		int idxColumn;
		
		for (int i=0; i<model.getColumnCount(); i++) {
			
			idxColumn = table.convertColumnIndexToView(i);
			
			
			column = document.createElement(COLUMN);
			
			// A view index of -1 means the column is hidden; hidden columns are stored first
			if (idxColumn == -1) {
				column.appendChild(XmlUtil.createTextElement(document, COLUMN_NAME, table.getModel().getColumnName(i)));
				column.appendChild(XmlUtil.createTextElement(document, COLUMN_VISIBLE, false+""));		
				view.appendChild(column);
			}
			
		}
		
		for (int i=0; i<table.getColumnCount(); i++) {
			
			column = document.createElement(COLUMN);
			column.appendChild(XmlUtil.createTextElement(document, COLUMN_NAME, table.getColumn(i).getIdentifier().toString()));
			column.appendChild(XmlUtil.createTextElement(document, COLUMN_VISIBLE, true+""));
			column.appendChild(XmlUtil.createTextElement(document, COLUMN_ORDER, i+""));
			column.appendChild(XmlUtil.createTextElement(document, COLUMN_WIDTH, table.getColumn(i).getWidth()+""));
					
			view.appendChild(column);
		}
	} 
	
	/**
	 * Wraps the time scale's current cursor value in a scale-cursor element; each Gantt and sheet
	 * view stores its own.
	 */
	private static Element storeScaleCursor(Document document, TimeScaleManager timeScaleManager) {
		
		return XmlUtil.createTextElement(document, SCALE_CURSOR,  timeScaleManager.getCurrentScaleCursor() + "");
	}
	
	/**
	 * Stores the portfolio view's table columns and vertical split under the PORTFOLIO view name
	 * that loadSettings dispatches on.
	 */
	private static Element storeEPS(Document document) {
		
		// The cast relies on the area view returning a JProjectViewPortfolio for this name; any
		// other component type would throw ClassCastException.
		JProjectViewPortfolio view = (JProjectViewPortfolio)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.PORTFOLIO);		
		Element viewElement = document.createElement(VIEW);
		
		viewElement.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.PORTFOLIO));
		
		JXTable eps = view.getEps();
		
		storeTable(document, eps, eps.getModel(), viewElement);
		
		Element splitViewVertical = document.createElement(VERTICAL_SPLIT);
		
		storeSplitPane(document, view.getSplitPane(), splitViewVertical);
		
		viewElement.appendChild(splitViewVertical);		
		
		return viewElement;
	}

	
	/**
	 * Stores the WBS view's tree-table columns and vertical split; loadCreateWBS and
	 * loadColumnsCreateWBS read this element back.
	 */
	private static Element storeCreateWBS(Document document) {
		
		Element view;
		
		Element vertical;
		
		JProjectViewWBS viewCreateWBS = (JProjectViewWBS)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.PROJECT_WBS);
		
		view = document.createElement(VIEW);
		view.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.PROJECT_WBS));
		
		JTreeTable wbs = viewCreateWBS.getWbs();
		
		storeTreeTable(document, wbs, wbs.getModel(), view);
		
		vertical = document.createElement(VERTICAL_SPLIT);
		
		storeSplitPane(document, viewCreateWBS.getSplitPane(), vertical);
		view.appendChild(vertical);
		
		return view;
	}

	
	
	/**
	 * Stores the risks table columns and vertical split under PROJECT_RISKS; loadSettings restores
	 * them through loadRisks, while loadColumnsSettings has no branch for this name.
	 */
	private static Element storeRisks(Document document) {
		
		Element view;
		
		Element vertical;
		
		JProjectViewRisks viewRisks = 
			(JProjectViewRisks)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.PROJECT_RISKS);
		
		view = document.createElement(VIEW);
		view.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.PROJECT_RISKS));
		
		JXTable risks = viewRisks.getProjectRisksTable();
		
		storeTable(document, risks, risks.getModel(), view);
		
		vertical = document.createElement(VERTICAL_SPLIT);
		
		storeSplitPane(document, viewRisks.getSplitPane(), vertical);
		view.appendChild(vertical);
		
		return view;
	}
	
	
	/**
	 * Delegates to storeGantt and only then appends the view-name, because storeGantt writes no
	 * name so that it can serve several Gantt-style views.
	 */
	private static Element storeScheduleTasks(Document document) {
		
		JProjectViewGantt viewGantt = 
			(JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.GANTT);		
		
		Element view = storeGantt(document, viewGantt);
		view.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.GANTT));
		
		
		return view;
		
	}

	
	/**
	 * Fetches the component registered as DEFINE_RESOURCES but labels the element HUMAN_RESOURCES,
	 * so loadSettings can tell it apart from the material element built from the same component.
	 */
	private static Element storeHumanEquipment(Document document) {
		
		Element view;
		
		Element vertical;
		
		JProjectViewResources viewResources = 
			(JProjectViewResources)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.DEFINE_RESOURCES);
		
		view = document.createElement(VIEW);
		view.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.HUMAN_RESOURCES));
		
		JXTable eps = viewResources.getHumanResourceView().getResourceTable();
		
		storeTable(document, eps, eps.getModel(), view);
		
		vertical = document.createElement(VERTICAL_SPLIT);
		
		storeSplitPane(document, viewResources.getHumanResourceView().getSplitPane(), vertical);
		view.appendChild(vertical);
		
		return view;
	}
	
	
	
	/**
	 * Same component as storeHumanEquipment, but reads its material sub-view and labels the
	 * element MATERIAL_RESOURCES.
	 */
	private static Element storeMaterial(Document document) {
		
		Element view;
		
		Element vertical;
		
		JProjectViewResources viewResources = 
			(JProjectViewResources)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.DEFINE_RESOURCES);
		
		view = document.createElement(VIEW);
		view.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.MATERIAL_RESOURCES));
		
		JXTable eps = viewResources.getMaterialResourceView().getResourceTable();
		
		storeTable(document, eps, eps.getModel(), view);
		
		vertical = document.createElement(VERTICAL_SPLIT);
		
		storeSplitPane(document, viewResources.getMaterialResourceView().getSplitPane(), vertical);
		view.appendChild(vertical);
		
		return view;
	}

	
	
	/**
	 * Stores the client table's columns and the clients view's vertical split.
	 */
	private static Element storeClients(Document document) {
		
		Element view;
		
		Element vertical;
		
		JProjectViewClients viewClients = 
			(JProjectViewClients)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.CLIENTS);
		
		view = document.createElement(VIEW);
		view.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.CLIENTS));
		
		JXTable eps = viewClients.getClientTable();
		
		storeTable(document, eps, eps.getModel(), view);
		
		vertical = document.createElement(VERTICAL_SPLIT);
		
		storeSplitPane(document, viewClients.getSplitPane(), vertical);
		view.appendChild(vertical);
		
		return view;
	}
	
	
	
	/**
	 * Stores the ASSIGN_RESOURCES view through storeGantt; on load this element goes to
	 * loadAssignResources rather than loadGantt.
	 */
	private static Element storeAssignResources(Document document) {
		
		JProjectViewGantt viewGantt = 
			(JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.ASSIGN_RESOURCES);		
		
		Element view = storeGantt(document, viewGantt);
		view.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.ASSIGN_RESOURCES));
		
		return view;
		
	}
	
	/**
	 * Builds a view element for a Gantt-style view without a view-name; the caller appends one. It
	 * holds the tree-table columns, scale cursor, bar colours, focus point, three split panes (the
	 * view's vertical and leveling splits and the chart's own horizontal split) and a nested view
	 * element for the embedded resource sheet. The nested element is a child of this view, not of
	 * settings, so loadSettings never dispatches it directly; loadGantt and loadColumnsGantt reach
	 * it with getChildNode(view, VIEW).
	 */
	private static Element storeGantt(Document document, JProjectViewGantt viewGantt) {
		
		Element view;
		
		Element splitVertical;
		
		view = document.createElement(VIEW);
		
		JTreeTable gantt = viewGantt.getGantt().getTreeTable();
		
		storeTreeTable(document, gantt, gantt.getModel(), view);
		
		// The scale cursor comes from the chart area's TimeScaleManager, the same object the focus
		// point below is read from.
		view.appendChild(storeScaleCursor(document, viewGantt.getGantt().getArea().getTimeScaleManager()));
		
		Element colorBars = document.createElement(COLOR_BARS);
		storeBarColors(document, viewGantt.getGantt().getArea().getChartUIConfiguration(), colorBars);
		view.appendChild(colorBars);
		
		// The focus point is written as the text of getFocusPointPercent and parsed back with
		// Double.parseDouble by the loaders.
		view.appendChild(XmlUtil.createTextElement(document, FOCUS_POINT, viewGantt.getGantt().getArea().getTimeScaleManager().getFocusPointPercent() + "" ));
		
		splitVertical = document.createElement(VERTICAL_SPLIT);
		
		storeSplitPane(document, viewGantt.getSplitPane(), splitVertical);
		view.appendChild(splitVertical);
		
		Element levelingSplit = document.createElement(LEVELING_SPLIT);
		
		// The leveling split is stored with the same orientation rules as the other splits and is
		// read back only when its element is present.
		storeSplitPane(document, viewGantt.getLevelingSplitPane(), levelingSplit );
		
		view.appendChild(levelingSplit);
		
		Element splitHorizontal = document.createElement(HORIZONTAL_SPLIT);
		
		// This is the chart's own split between tree table and chart area, restored later with
		// mandatory false so its divider size is left alone.
		storeSplitPane(document, viewGantt.getGantt().getSplitPane(), splitHorizontal);		
		view.appendChild(splitHorizontal);
		
		// Resource sheet
		JProjectViewResourceSheet viewResourceSheet = viewGantt.getResourceSheetView();		
		Element viewResourceSheetElement = document.createElement(VIEW);
		// The nested element gets its own view-name; its columns, scale cursor and two splits
		// mirror storeResourceSheet, except that no focus point is written here.
		viewResourceSheetElement.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.RESOURCE_SHEET));
		
		JTreeTable resourceSheet = viewResourceSheet.getResourceSheet().getTreeTable();
		storeTreeTable(document, resourceSheet, resourceSheet.getModel(), viewResourceSheetElement);
		
		viewResourceSheetElement.appendChild(storeScaleCursor(document, viewResourceSheet.getResourceSheet().getArea().getTimeScaleManager()));
		
		Element splitVerticalResourceSheet = document.createElement(VERTICAL_SPLIT);		
		storeSplitPane(document, viewResourceSheet.getSplitPane(), splitVerticalResourceSheet);
		viewResourceSheetElement.appendChild(splitVerticalResourceSheet);
		
		Element splitHorizontalResourceSheet = document.createElement(HORIZONTAL_SPLIT);		
		storeSplitPane(document, viewResourceSheet.getResourceSheet().getSplitPane(), splitHorizontalResourceSheet);
		viewResourceSheetElement.appendChild(splitHorizontalResourceSheet);
		
		view.appendChild(viewResourceSheetElement);
		
		return view;
		
	}
	
	/**
	 * Stores the LEVEL_RESOURCES view via storeGantt and then names it.
	 */
	private static Element storeLevelResources(Document document) {
		
		JProjectViewGantt viewGantt = 
			(JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.LEVEL_RESOURCES);		
		
		Element view = storeGantt(document, viewGantt);
		view.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.LEVEL_RESOURCES));
		
		return view;	
	}
	
	
	/**
	 * Stores the standalone resource-sheet view: columns, scale cursor, focus point, the view's
	 * vertical split and the sheet's horizontal split.
	 */
	private static Element storeResourceSheet(Document document) {
		
		JProjectViewResourceSheet viewResourceSheet = (JProjectViewResourceSheet)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.RESOURCE_SHEET);
		
		Element view = document.createElement(VIEW);
		view.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.RESOURCE_SHEET));
		
		JTreeTable treeTable = viewResourceSheet.getResourceSheet().getTreeTable();		
		storeTreeTable(document, treeTable, treeTable.getModel(), view);
		
		view.appendChild(storeScaleCursor(document, viewResourceSheet.getResourceSheet().getArea().getTimeScaleManager()));
		
		view.appendChild(XmlUtil.createTextElement(document, FOCUS_POINT, viewResourceSheet.getResourceSheet().getArea().getTimeScaleManager().getFocusPointPercent() + "" ));

		Element splitVertical = document.createElement(VERTICAL_SPLIT);
		storeSplitPane(document, viewResourceSheet.getSplitPane(), splitVertical);
		view.appendChild(splitVertical);
		
		Element splitHorizontal = document.createElement(HORIZONTAL_SPLIT);		
		storeSplitPane(document, viewResourceSheet.getResourceSheet().getSplitPane(), splitHorizontal);
		view.appendChild(splitHorizontal);
		
		return view;
	}
	
	
	/**
	 * Stores the task-sheet view under TASK_SHEET, with the same kinds of elements as
	 * storeResourceSheet, read from the task sheet instead.
	 */
	private static Element storeAdditionalCosts(Document document) {
		
		Element view;
		
		Element splitVertical;
		
		JProjectViewTaskSheet viewTasks = (JProjectViewTaskSheet)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.TASK_SHEET);
		
		view = document.createElement(VIEW);
		view.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.TASK_SHEET));
		
		JTreeTable taskSheet = viewTasks.getTaskSheet().getTreeTable();
		
		storeTreeTable(document, taskSheet, taskSheet.getModel(), view);
		
		view.appendChild(storeScaleCursor(document, viewTasks.getTaskSheet().getArea().getTimeScaleManager()));
		
		view.appendChild(XmlUtil.createTextElement(document, FOCUS_POINT, viewTasks.getTaskSheet().getArea().getTimeScaleManager().getFocusPointPercent() + "" ));

		splitVertical = document.createElement(VERTICAL_SPLIT);
		
		storeSplitPane(document, viewTasks.getSplitPane(), splitVertical);
		
		view.appendChild(splitVertical);
		
		Element splitHorizontal = document.createElement(HORIZONTAL_SPLIT);
		
		storeSplitPane(document, viewTasks.getTaskSheet().getSplitPane(), splitHorizontal);
		
		view.appendChild(splitHorizontal);
		
		return view;
	}
	
	/**
	 * Stores the PROJECT_UPDATE view via storeGantt and then names it.
	 */
	private static Element storeUpdateTasks(Document document) {
		
		JProjectViewGantt viewGantt = 
			(JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.PROJECT_UPDATE);		
		
		Element view = storeGantt(document, viewGantt);
		view.appendChild(XmlUtil.createTextElement(document, VIEW_NAME, JAreaView.PROJECT_UPDATE));
		
		return view;	
	}
	
	
	/**
	 * Restores chart colours from a bar-colors element. Baseline is the only colour checked for
	 * presence, so a file without it keeps the current baseline colour. Every other colour is
	 * parsed unconditionally, and text that is not an int makes Integer.valueOf throw
	 * NumberFormatException, leaving the colours already set in place.
	 */
	private static void loadBarColors(ChartUIConfiguration chartConfig, Node colorBars) {
		int color;
		
		color = Integer.valueOf(XmlUtil.getTextFromNode(getChildNode(colorBars, COLOR_TASK)));
		chartConfig.setTaskColor(new Color(color));
		
		
		color = Integer.valueOf(XmlUtil.getTextFromNode(getChildNode(colorBars, COLOR_MILESTONE)));
		chartConfig.setMilestoneColor(new Color(color));
		
		// Files written before a baseline colour existed can lack this element, and the null check
		// lets them load.
		Node node = getChildNode(colorBars, COLOR_BASELINE);
		
		if (node != null) {
			color = Integer.valueOf(XmlUtil.getTextFromNode(node));
			chartConfig.setBaselineColor(new Color(color));
		}
		
		color = Integer.valueOf(XmlUtil.getTextFromNode(getChildNode(colorBars, COLOR_PHASE)));
		chartConfig.setPhaseTaskColor(new Color(color));
		
		color = Integer.valueOf(XmlUtil.getTextFromNode(getChildNode(colorBars, COLOR_PROJECT)));
		chartConfig.setProjectTaskColor(new Color(color));
		
		color = Integer.valueOf(XmlUtil.getTextFromNode(getChildNode(colorBars, COLOR_TASK_CRITICAL)));
		chartConfig.setTaskCriticalColor(new Color(color));
		
		color = Integer.valueOf(XmlUtil.getTextFromNode(getChildNode(colorBars, COLOR_TASK_COMPLETION)));
		chartConfig.setTaskCompletionColor(new Color(color));
	}
	
	/**
	 * Reverses storeSplitPane: right shows only the right component, left only the left, and any
	 * other text shows both and sets the divider location from split-position. With mandatory true
	 * it also sets the divider width: 0 when a side is hidden so no handle remains, 5 when both
	 * show. With false the divider size is untouched, which is how the inner chart splits are
	 * restored.
	 */
	private static void loadSplitPane(JSplitPane splitPane, Node splitView, boolean mandatory) {
		
		String orientation = XmlUtil.getTextFromNode(getChildNode(splitView, SPLIT_ORIENTATION));
		
		// Any orientation text other than right or left falls to the last branch, which then needs
		// a split-position child holding an int.
		if (orientation.equals(RIGHT)) {
			splitPane.getLeftComponent().setVisible(false);
			splitPane.getRightComponent().setVisible(true);
		} else if (orientation.equals(LEFT)) {
			splitPane.getLeftComponent().setVisible(true);
			splitPane.getRightComponent().setVisible(false);
		} else {
			splitPane.getLeftComponent().setVisible(true);
			splitPane.getRightComponent().setVisible(true);
			
			// The position is applied only after both components are made visible, so the divider
			// is placed between two showing sides.
			splitPane.setDividerLocation(Integer.valueOf(XmlUtil.getTextFromNode(getChildNode(splitView, SPLIT_POSITION))));
		}
		
		// Hide the divider when one side is collapsed
		if (mandatory) {
			
			if (splitPane.getLeftComponent().isVisible() == false) {
				splitPane.setDividerSize(0);
			}
			else if (splitPane.getRightComponent().isVisible() == false) {
				splitPane.setDividerSize(0);
			} else {
				splitPane.setDividerSize(5);
			}
			
		}
		
	}
	
	/**
	 * Restores columns written by storeTreeTable in two passes over the view's column children.
	 * The first pass sets visibility for every named column, so all columns to be shown are in the
	 * column model before any move. The second moves each visible column to its stored order and
	 * sets its preferred width. Since visible entries were stored in ascending order, moving them
	 * one by one rebuilds the layout: with stored A 0, B 1, C 2 and current screen C, A, B, moving
	 * A to 0 gives A, C, B, then B to 1 gives A, B, C.
	 */
	private static void loadTreeTable(Node view, JTreeTable treeTable) {
		
		NodeList nodeList;
		Node n1;
		
		boolean visible = false;
		String name = "";
		
		nodeList = view.getChildNodes();
		
		for (int i=0; i<nodeList.getLength(); i++) {
			
			n1 = nodeList.item(i);
			
			if (null != n1) {
				
				if (n1.getNodeType() == Node.ELEMENT_NODE) {
					
					if (n1.getNodeName().compareTo(COLUMN) == 0) {
						
						// A missing name becomes the empty string, so getColumnExt always receives
						// a non-null key.
						name = XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_NAME));
						if (name == null)	{
							name = "";
						}
						
						visible = Boolean.parseBoolean(XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_VISIBLE)));
						
						// getColumnExt returns null for an unknown identifier, so entries for
						// columns the table does not have are skipped in this pass.
						TableColumnExt tableColumn = treeTable.getColumnExt(name);
						if (tableColumn != null) {
							
							tableColumn.setVisible(visible);
						}
					}
				}
			}
		}
		
		int order = 0;
		int width = 0;
		
		for (int i=0; i<nodeList.getLength(); i++) {
			
			n1 = nodeList.item(i);
			
			if (null != n1) {
				
				if (n1.getNodeType() == Node.ELEMENT_NODE) {
					
					if (n1.getNodeName().compareTo(COLUMN) == 0) {
						
						visible = Boolean.parseBoolean(XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_VISIBLE)));
						
						// Hidden entries were stored without order or width, so only visible ones
						// are moved and sized.
						if (visible == true) {					
							
							name = XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_NAME));
							if (name == null) {
								name = "";
							}
							
							// This parse sits outside the try, so column-order text that is not an
							// int throws NumberFormatException out of the method.
							order = Integer.valueOf(XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_ORDER)));
							
							try
							{
								// JTable.getColumn throws IllegalArgumentException for an unknown
								// identifier, and moveColumn throws it for a target beyond the
								// column count; either way the error is logged and the next entry
								// is processed.
								TableColumn tableColumn = treeTable.getColumn(name);			 				
								
								// Converting the model index gives the column's current screen
								// position, which moveColumn needs as its source index.
								treeTable.moveColumn(treeTable.convertColumnIndexToView(tableColumn.getModelIndex()), order);
								
								// NumberFormatException is a subclass of IllegalArgumentException,
								// so bad width text is also caught, after the column has already
								// been moved.
								width = Integer.valueOf(XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_WIDTH)));		
								
								tableColumn.setPreferredWidth(width);
								
							} catch(IllegalArgumentException ex) {
								
								LOGGER.logException("Error:", ex);
							}
							
						}
						
					}
				}
			}
		}
		
	}
	
	/**
	 * Same two-pass restore as loadTreeTable for a JXTable; here the first pass hands the name to
	 * getColumnExt without replacing null by the empty string.
	 */
	private static void loadTable(Node view, JXTable table) {
		
		NodeList nodeList;
		Node n1;
		
		boolean visible = false;
		String name;
		
		nodeList = view.getChildNodes();
		
		for (int i=0; i<nodeList.getLength(); i++) {
			
			n1 = nodeList.item(i);
			
			if (null != n1) {
				
				if (n1.getNodeType() == Node.ELEMENT_NODE) {
					
					if (n1.getNodeName().compareTo(COLUMN) == 0) {
						
						name = XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_NAME));
						
						visible = Boolean.parseBoolean(XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_VISIBLE)));
						
						// Entries whose name matches no column give null and are skipped, leaving
						// that column's visibility unchanged.
						TableColumnExt tableColumn = table.getColumnExt(name);
						if (tableColumn != null) {
							
							tableColumn.setVisible(visible);
						}
					}
				}
			}
		}
		
		int order = 0;
		int width = 0;
		
		for (int i=0; i<nodeList.getLength(); i++) {
			
			n1 = nodeList.item(i);
			
			if (null != n1) {
				
				if (n1.getNodeType() == Node.ELEMENT_NODE) {
					
					if (n1.getNodeName().compareTo(COLUMN) == 0) {
						
						visible = Boolean.parseBoolean(XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_VISIBLE)));
						
						if (visible == true) {					
							
							name = XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_NAME));
							if (name == null) {
								name = "";
							}
							
							order = Integer.valueOf(XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_ORDER)));
							
							try
							{
								TableColumn tableColumn = table.getColumn(name);			 				
								
								table.moveColumn(table.convertColumnIndexToView(tableColumn.getModelIndex()), order);
								
								width = Integer.valueOf(XmlUtil.getTextFromNode(getChildNode(n1, COLUMN_WIDTH)));		
								
								tableColumn.setPreferredWidth(width);
								
							} catch(IllegalArgumentException ex) {
								
								LOGGER.logException("Error:", ex);
							}
							
						}
						
					}
				}
			}
		}
	}
	
	/**
	 * Column-only restore of the portfolio table, called from loadColumnsSettings.
	 */
	private static void loadColumnsEPS(Node view) {
		
		JProjectViewPortfolio viewEPS = (JProjectViewPortfolio)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.PORTFOLIO);		
		JXTable eps = viewEPS.getEps();
		
		loadTable(view, eps);
	}
	
	/**
	 * Column-only restore of the WBS tree table, called from loadColumnsSettings.
	 */
	private static void loadColumnsCreateWBS(Node view) {
		
		JProjectViewWBS viewCreateWBS = (JProjectViewWBS)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.PROJECT_WBS);
		
		JTreeTable wbs = viewCreateWBS.getWbs();
		
		loadTreeTable(view, wbs);
	}  
	
	
	/**
	 * Column-only restore of the GANTT view, including its nested resource sheet through
	 * loadColumnsGantt.
	 */
	private static void loadColumnsScheduleTasks(Node view) {
		
		JProjectViewGantt viewGantt = (JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.GANTT);
		
		loadColumnsGantt(view, viewGantt);
	} 

	/**
	 * Column-only restore of the human resource table inside the DEFINE_RESOURCES component.
	 */
	private static void loadColumnsHumanEquipment(Node view) {
		
		JProjectViewResources viewResources = (JProjectViewResources)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.DEFINE_RESOURCES);
		JXTable eps = viewResources.getHumanResourceView().getResourceTable();
		
		loadTable(view, eps);
	} 

	
	/**
	 * Column-only restore of the material resource table inside the DEFINE_RESOURCES component.
	 */
	private static void loadColumnsMaterial(Node view) {
		
		JProjectViewResources viewResources = (JProjectViewResources)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.DEFINE_RESOURCES);
		JXTable eps = viewResources.getMaterialResourceView().getResourceTable();
		
		loadTable(view, eps);
	}
	
	
	/**
	 * Column-only restore of the client table.
	 */
	private static void loadColumnsClients(Node view) {
		
		JProjectViewClients viewClients = (JProjectViewClients)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.CLIENTS);
		JXTable eps = viewClients.getClientTable();
		
		loadTable(view, eps);
	}
	
	/**
	 * Column-only restore of the ASSIGN_RESOURCES view and its nested resource sheet.
	 */
	private static void loadColumnsAssignResources(Node view) {
		
		JProjectViewGantt viewGantt = (JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.ASSIGN_RESOURCES);
		
		loadColumnsGantt(view, viewGantt);
	} 
	
	/**
	 * Restores the Gantt tree-table columns, then the columns of the nested resource sheet if the
	 * view element contains one.
	 */
	private static void loadColumnsGantt(Node view, JProjectViewGantt viewGantt) {
		
		JTreeTable gantt = viewGantt.getGantt().getTreeTable();		
		
		// loadTreeTable reads only direct column children, so the nested resource sheet's columns
		// are not applied to the Gantt table.
		loadTreeTable(view, gantt);    		
		
		// The first direct child named view is the resource-sheet element that storeGantt nested
		// here; files without it skip this step.
		Node viewResourceSheet = getChildNode(view, VIEW);
		if (viewResourceSheet != null) {
			
			JTreeTable resourceSheet = viewGantt.getResourceSheetView().getResourceSheet().getTreeTable();
			
			loadTreeTable(viewResourceSheet, resourceSheet);
		}
		
	}
	
	/**
	 * Column-only restore of the LEVEL_RESOURCES view and its nested resource sheet.
	 */
	private static void loadColumnsLevelResources(Node view) {
		JProjectViewGantt viewGantt = (JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.LEVEL_RESOURCES);
		
		loadColumnsGantt(view, viewGantt);
	} 
	
	/**
	 * Column-only restore of the standalone resource-sheet tree table.
	 */
	private static void loadColumnsResourceSheet(Node view) {
		
		JProjectViewResourceSheet viewResourceSheet = (JProjectViewResourceSheet)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.RESOURCE_SHEET);
		
		JTreeTable treeTable = viewResourceSheet.getResourceSheet().getTreeTable();		
		
		loadTreeTable(view, treeTable);
	}
	
	/**
	 * Column-only restore of the task-sheet tree table.
	 */
	private static void loadColumnsAdditionalCosts(Node view) {
		
		JProjectViewTaskSheet viewTaskSheet = (JProjectViewTaskSheet)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.TASK_SHEET);
		
		JTreeTable treeTable = viewTaskSheet.getTaskSheet().getTreeTable();		
		
		loadTreeTable(view, treeTable);
	}
	
	
	/**
	 * Column-only restore of the PROJECT_UPDATE view and its nested resource sheet.
	 */
	private static void loadColumnsUpdateTasks(Node view) {
		
		JProjectViewGantt viewGantt = (JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.PROJECT_UPDATE);
		
		loadColumnsGantt(view, viewGantt);
	}
	
	
	/**
	 * Integer.parseInt throws NumberFormatException if the stored text is not an int.
	 */
	private static void loadScaleCursor(Node node, TimeScaleManager timeScaleManager) { 
		
		timeScaleManager.setCurrentScaleCursor(Integer.parseInt(XmlUtil.getTextFromNode(node)));
		
	}
	
	/**
	 * Restores the portfolio view: columns first, then the vertical split when present, and
	 * finally updateInfoButtons once the split is in place.
	 */
	private static void loadEPS(Node view) {
		
		Node vertical;
		
		JProjectViewPortfolio viewEPS = (JProjectViewPortfolio)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.PORTFOLIO);		
		JXTable eps = viewEPS.getEps();
		
		loadTable(view, eps);
		
		vertical = getChildNode(view, VERTICAL_SPLIT);
		// A view element without a vertical-split child leaves the split pane as it is.
		if (vertical != null) {
			loadSplitPane(viewEPS.getSplitPane(), vertical, true);
		}        
		
		
		viewEPS.updateInfoButtons();
	}
	
	
	
	/**
	 * Restores the WBS view's columns and vertical split, then calls updateInfoButtons.
	 */
	private static void loadCreateWBS(Node view) {
		
		Node vertical;
		
		JProjectViewWBS viewCreateWBS = (JProjectViewWBS)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.PROJECT_WBS);
		
		JTreeTable wbs = viewCreateWBS.getWbs();
		
		loadTreeTable(view, wbs);
		
		
		vertical = getChildNode(view, VERTICAL_SPLIT);
		if (vertical != null) {
			loadSplitPane(viewCreateWBS.getSplitPane(), vertical, true);
		}
		
		viewCreateWBS.updateInfoButtons();
	}  
	
	
	/**
	 * Restores the risks table columns and vertical split, then calls updateInfoButtons.
	 */
	private static void loadRisks(Node view) {
		
		Node vertical;
		
		JProjectViewRisks viewRisks = (JProjectViewRisks)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.PROJECT_RISKS);
		
		JXTable roles = viewRisks.getProjectRisksTable();
		
		loadTable(view, roles);
		
		vertical = getChildNode(view, VERTICAL_SPLIT);
		if (vertical != null) {
			loadSplitPane(viewRisks.getSplitPane(), vertical, true);
		}
		
		viewRisks.updateInfoButtons();	
	}
	
	
	/**
	 * Hands the GANTT view element to loadGantt, which restores every part storeGantt wrote.
	 */
	private static void loadScheduleTasks(Node view) {
		
		JProjectViewGantt viewGantt = (JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.GANTT);
		
		loadGantt(view, viewGantt);
	}
	
	
	/**
	 * Restores the human resource sub-view of DEFINE_RESOURCES: columns, vertical split, then its
	 * info buttons.
	 */
	private static void loadHumanEquipment(Node view) {
		Node vertical;
		
		JProjectViewResources viewResources = (JProjectViewResources)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.DEFINE_RESOURCES);
		
		JXTable resources = viewResources.getHumanResourceView().getResourceTable();
		
		loadTable(view, resources);
		
		vertical = getChildNode(view, VERTICAL_SPLIT);
		if (vertical != null) {
			loadSplitPane(viewResources.getHumanResourceView().getSplitPane(), vertical, true);			
		}
		viewResources.getHumanResourceView().updateInfoButtons();
		
	}
	
	/**
	 * Restores the material resource sub-view of DEFINE_RESOURCES in the same way as
	 * loadHumanEquipment.
	 */
	private static void loadMaterial(Node view) {
		Node vertical;
		
		JProjectViewResources viewResources = (JProjectViewResources)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.DEFINE_RESOURCES);
		
		JXTable resources = viewResources.getMaterialResourceView().getResourceTable();
		
		loadTable(view, resources);
		
		vertical = getChildNode(view, VERTICAL_SPLIT);
		if (vertical != null) {			
			loadSplitPane(viewResources.getMaterialResourceView().getSplitPane(), vertical, true);			
		}
		
		viewResources.getMaterialResourceView().updateInfoButtons();
		
	}
	
	
	/**
	 * Restores the client table columns and vertical split, then calls updateInfoButtons.
	 */
	private static void loadClients(Node view) {
		
		Node vertical;
		
		JProjectViewClients viewClients = (JProjectViewClients)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.CLIENTS);
		
		JXTable client = viewClients.getClientTable();
		
		loadTable(view, client);
		
		vertical = getChildNode(view, VERTICAL_SPLIT);
		if (vertical != null) {
			loadSplitPane(viewClients.getSplitPane(), vertical, true);
		}
		
		viewClients.updateInfoButtons();	
	}
	
	
	/**
	 * Restores the ASSIGN_RESOURCES view much like loadGantt, but it does not read bar-colors or
	 * the nested resource-sheet view, so those keep their current values although
	 * storeAssignResources writes them.
	 */
	private static void loadAssignResources(Node view) {
		Node vertical;
		
		JProjectViewGantt viewAssign = (JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.ASSIGN_RESOURCES);
		
		JTreeTable wbs = viewAssign.getGantt().getTreeTable();
		
		loadTreeTable(view, wbs);    		
		
		// Each optional element is looked up first, and a file lacking it leaves that setting
		// unchanged.
		final Node scaleCursor = getChildNode(view, SCALE_CURSOR);
		if (scaleCursor != null) {
			loadScaleCursor(scaleCursor, viewAssign.getGantt().getArea().getTimeScaleManager());
		}
		
		final Node focusPoint = getChildNode(view, FOCUS_POINT);
		if (focusPoint != null) {
			// The percentage is passed with the area's current visible time frame, and the chart
			// is repainted afterwards to show the new position.
			viewAssign.getGantt().getArea().getTimeScaleManager().setFocusPointPercent(Double.parseDouble(XmlUtil.getTextFromNode(focusPoint)), viewAssign.getGantt().getArea().getVisibleTimeFrame());
			viewAssign.getGantt().repaint();
		}
		
		
		vertical = getChildNode(view, VERTICAL_SPLIT);
		if (vertical != null) {			
			loadSplitPane(viewAssign.getSplitPane(), vertical, true);
		}
		
		vertical = getChildNode(view, LEVELING_SPLIT);
		if (vertical != null) {
			loadSplitPane(viewAssign.getLevelingSplitPane(), vertical, true);
		}
		
		// Info buttons are refreshed after the view's own splits but before the chart's horizontal
		// split, which uses mandatory false so its divider size is kept.
		viewAssign.updateInfoButtons();
		
		vertical = getChildNode(view, HORIZONTAL_SPLIT);
		if (vertical != null) {
			loadSplitPane(viewAssign.getGantt().getSplitPane(), vertical, false);
		}
	}
	
	/**
	 * Restores a Gantt-style view from an element built by storeGantt, in this order: columns,
	 * scale cursor, focus point, bar colours, vertical and leveling splits, info buttons, the
	 * chart's horizontal split, and last the nested resource-sheet view. Every element is looked
	 * up before use and skipped when absent, so files with fewer elements still load.
	 */
	private static void loadGantt(Node view, JProjectViewGantt viewGantt) {
		
		JTreeTable gantt = viewGantt.getGantt().getTreeTable();
		
		loadTreeTable(view, gantt);    		
		
		final Node scaleCursor = getChildNode(view, SCALE_CURSOR);
		if (scaleCursor != null) {
			loadScaleCursor(scaleCursor, viewGantt.getGantt().getArea().getTimeScaleManager());
		}
		
		
		final Node focusPoint = getChildNode(view, FOCUS_POINT);
		if (focusPoint != null) {
			viewGantt.getGantt().getArea().getTimeScaleManager().setFocusPointPercent(Double.parseDouble(XmlUtil.getTextFromNode(focusPoint)), viewGantt.getGantt().getArea().getVisibleTimeFrame());
			viewGantt.getGantt().repaint();
		}
		
		final Node barColors = getChildNode(view, COLOR_BARS);
		if (barColors != null) {
			loadBarColors(viewGantt.getGantt().getArea().getChartUIConfiguration(), barColors);
		}
		
		// The vertical split is restored with mandatory true, so its divider width follows the
		// side that stays visible.
		Node vertical = getChildNode(view, VERTICAL_SPLIT);
		if (vertical != null) {
			
			JSplitPane splitPane = viewGantt.getSplitPane();
			
			loadSplitPane(splitPane, vertical, true);
			
			// Sets the same size loadSplitPane chose with mandatory true: 0 when one side is
			// collapsed, otherwise 5.
			if (splitPane.getLeftComponent().isVisible() == false) {
				splitPane.setDividerSize(0);
			}
			else if (splitPane.getRightComponent().isVisible() == false) {
				splitPane.setDividerSize(0);
			} else {
				splitPane.setDividerSize(5);
			}
		}
		
		// The leveling split uses the same rules, including the divider width of 0 or 5.
		vertical = getChildNode(view, LEVELING_SPLIT);
		if (vertical != null) {
			JSplitPane levelingSplitPane = viewGantt.getLevelingSplitPane();
			
			loadSplitPane(levelingSplitPane, vertical, true);
			
			if (levelingSplitPane.getLeftComponent().isVisible() == false) {
				levelingSplitPane.setDividerSize(0);
			}
			else if (levelingSplitPane.getRightComponent().isVisible() == false) {
				levelingSplitPane.setDividerSize(0);
			} else {
				levelingSplitPane.setDividerSize(5);
			}
		}
		
		viewGantt.updateInfoButtons();
		
		// The chart's inner split uses mandatory false, so its divider keeps its current width.
		vertical = getChildNode(view, HORIZONTAL_SPLIT);
		if (vertical != null) {				
			loadSplitPane(viewGantt.getGantt().getSplitPane(), vertical, false);
		}
		
		// The nested view is the resource sheet written by storeGantt; it has no focus point, so
		// none is read for it.
		Node viewResourceSheet = getChildNode(view, VIEW);
		if (viewResourceSheet != null) {
			
			JProjectViewResourceSheet viewSheet = viewGantt.getResourceSheetView();
			
			JTreeTable resourceSheet = viewSheet.getResourceSheet().getTreeTable();
			
			loadTreeTable(viewResourceSheet, resourceSheet);
			
			final Node scaleCursorResourceSheet = getChildNode(viewResourceSheet, SCALE_CURSOR);
			if (scaleCursorResourceSheet != null) {
				loadScaleCursor(scaleCursorResourceSheet, viewSheet.getResourceSheet().getArea().getTimeScaleManager());
			}
			
			// The sheet's own outer split follows the same divider rules as the Gantt view's
			// vertical split.
			vertical = getChildNode(viewResourceSheet, VERTICAL_SPLIT);
			if (vertical != null) {
				
				JSplitPane splitPane = viewSheet.getSplitPane();
				
				loadSplitPane(splitPane, vertical, true);
				
				if (splitPane.getLeftComponent().isVisible() == false) {
					splitPane.setDividerSize(0);
				}
				else if (splitPane.getRightComponent().isVisible() == false) {
					splitPane.setDividerSize(0);
				} else {
					splitPane.setDividerSize(5);
				}
				
			}
			
			// The sheet's info buttons are refreshed before its inner horizontal split is
			// restored, matching the order used for the Gantt view.
			viewSheet.updateInfoButtons();
			
			vertical = getChildNode(viewResourceSheet, HORIZONTAL_SPLIT);
			if (vertical != null) {		
				loadSplitPane(viewSheet.getResourceSheet().getSplitPane(), vertical, false);
			}
		}
	}
	
	
	/**
	 * Hands the LEVEL_RESOURCES view element to loadGantt.
	 */
	private static void loadLevelResources(Node view) {
		JProjectViewGantt viewGantt = (JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.LEVEL_RESOURCES);
		
		loadGantt(view, viewGantt);
	} 
	
	
	/**
	 * Restores the standalone resource sheet: columns, scale cursor, focus point, the vertical
	 * split with its divider width, info buttons, then the sheet's horizontal split.
	 */
	private static void loadResourceSheet(Node view) {
		
		Node vertical;
		
		JProjectViewResourceSheet viewResourceSheet = (JProjectViewResourceSheet)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.RESOURCE_SHEET);
		
		JTreeTable treeTable = viewResourceSheet.getResourceSheet().getTreeTable();		
		
		loadTreeTable(view, treeTable);
		
		final Node scaleCursor = getChildNode(view, SCALE_CURSOR);
		if (scaleCursor != null) {
			loadScaleCursor(scaleCursor, viewResourceSheet.getResourceSheet().getArea().getTimeScaleManager());
		}
		
		final Node focusPoint = getChildNode(view, FOCUS_POINT);
		if (focusPoint != null) {
			viewResourceSheet.getResourceSheet().getArea().getTimeScaleManager().setFocusPointPercent(Double.parseDouble(XmlUtil.getTextFromNode(focusPoint)), viewResourceSheet.getResourceSheet().getArea().getVisibleTimeFrame());
			viewResourceSheet.getResourceSheet().repaint();
		}
		
		
		// A missing vertical-split child leaves both the split and its divider width unchanged.
		vertical = getChildNode(view, VERTICAL_SPLIT);
		if (vertical != null) {
			JSplitPane splitPane = viewResourceSheet.getSplitPane();
			
			loadSplitPane(splitPane, vertical, true);
			
			if (splitPane.getLeftComponent().isVisible() == false) {
				splitPane.setDividerSize(0);
			}
			else if (splitPane.getRightComponent().isVisible() == false) {
				splitPane.setDividerSize(0);
			} else {
				splitPane.setDividerSize(5);
			}
			
		}
		
		viewResourceSheet.updateInfoButtons();
		
		vertical = getChildNode(view, HORIZONTAL_SPLIT);
		if (vertical != null) {		
			loadSplitPane(viewResourceSheet.getResourceSheet().getSplitPane(), vertical, false);
		}
	}
	
	/**
	 * Restores the task-sheet view: columns, scale cursor, focus point, vertical split, info
	 * buttons, then the sheet's horizontal split with mandatory false.
	 */
	private static void loadAdditionalCosts(Node view) {
		
		Node vertical;
		
		JProjectViewTaskSheet viewTasks = (JProjectViewTaskSheet)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.TASK_SHEET);
		
		JTreeTable treeTable = viewTasks.getTaskSheet().getTreeTable();		
		
		loadTreeTable(view, treeTable);
		
		
		final Node scaleCursor = getChildNode(view, SCALE_CURSOR);
		if (scaleCursor != null) {
			loadScaleCursor(scaleCursor, viewTasks.getTaskSheet().getArea().getTimeScaleManager());
		}
		
		final Node focusPoint = getChildNode(view, FOCUS_POINT);
		if (focusPoint != null) {
			viewTasks.getTaskSheet().getArea().getTimeScaleManager().setFocusPointPercent(Double.parseDouble(XmlUtil.getTextFromNode(focusPoint)), viewTasks.getTaskSheet().getArea().getVisibleTimeFrame());
			viewTasks.getTaskSheet().repaint();
		}
		
		// mandatory true already sets the divider width here, so this loader needs no extra sizing
		// step.
		vertical = getChildNode(view, VERTICAL_SPLIT);
		if (vertical != null) {
			loadSplitPane(viewTasks.getSplitPane(), vertical, true);
		}
		
		viewTasks.updateInfoButtons();
		
		vertical = getChildNode(view, HORIZONTAL_SPLIT);
		if (vertical != null) {		
			loadSplitPane(viewTasks.getTaskSheet().getSplitPane(), vertical, false);
		}
	}
	
	
	/**
	 * Hands the PROJECT_UPDATE view element to loadGantt.
	 */
	private static void loadUpdateTasks(Node view) {
		
		JProjectViewGantt viewGantt = (JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.PROJECT_UPDATE);
		
		loadGantt(view, viewGantt);
	} 
	
	/**
	 * Walks the direct children of a settings element in document order and applies each one.
	 * Non-element nodes and the application, guide and guide-details elements are skipped;
	 * toolbars, current-view and view elements are dispatched, and view elements are routed by
	 * their view-name text. A view name that matches no branch, or any other element name, is
	 * ignored.
	 */
	public static void loadSettings(Node settings) throws Exception {
		
		Node n1;
		
		NodeList nodeList = settings.getChildNodes();
		
		for (int i=0; i<nodeList.getLength(); i++) {
			
			n1 = nodeList.item(i);
			
			if (null != n1) {
				
				if (n1.getNodeType() == Node.ELEMENT_NODE) {
					
					if (n1.getNodeName().compareTo(APPLICATION) != 0
							&& n1.getNodeName().compareTo(GUIDE) != 0
							&& n1.getNodeName().compareTo(GUIDE_DETAILS) != 0) {
						
						if (n1.getNodeName().compareTo(TOOLBARS) == 0) {
							loadToolBar(n1);				
						} 
						else if (n1.getNodeName().compareTo(CURRENT_VIEW) == 0) {
							
							JProject project =SwingCommon.getApplication().getWorkspace().getJProject();
							Data data;
							
							String text = XmlUtil.getTextFromNode(n1);
							
							// When the current-view element yields no text, the active view and
							// guide panel stay as they are.
							if (text != null) {		
								
								// After the view switch the view buttons are deselected, guide
								// navigation is disabled and the guide panel is given a new
								// ProjectData whose short description is empty.html, with its name
								// shown in the details title.
								project.getAreaView().setActiveView(text);
								project.deselectViewButtons();
								project.getGuidePanel().disableNavigation();
								
								data = new ProjectData();
								data.setShortDescription("empty.html");			
								project.getGuidePanel().setData(data);
								project.getGuidePanel().getDetailsTitleLabel().setText(data.getName());
								project.getAreaView().grabFocus();
								
								// The toolbar is refreshed against the component that is active
								// after the switch.
								project.updateToolbar(project.getAreaView().getActiveViewComponent());
								
							}
						}
						else if (n1.getNodeName().compareTo(VIEW) == 0) {
							
							String name = XmlUtil.getTextFromNode(getChildNode(n1, VIEW_NAME));
							
							if (name.equals(JAreaView.PORTFOLIO)) {
								loadEPS(n1);
							} 
							else if (name.equals(JAreaView.PROJECT_RISKS)) {
								loadRisks(n1);
							}
							else if (name.equals(JAreaView.PROJECT_WBS)) {
								loadCreateWBS(n1);
							}
							else if (name.equals(JAreaView.GANTT)) {
								loadScheduleTasks(n1);
							} 
							else if (name.equals(JAreaView.HUMAN_RESOURCES)) {
								// HUMAN_RESOURCES and MATERIAL_RESOURCES both target the
								// DEFINE_RESOURCES component, each restoring its own sub-view.
								loadHumanEquipment(n1);
							}
							else if (name.equals(JAreaView.MATERIAL_RESOURCES)) {
								loadMaterial(n1);
							}
							else if (name.equals(JAreaView.CLIENTS)) {
								loadClients(n1);
							}
							else if (name.equals(JAreaView.ASSIGN_RESOURCES)) {
								loadAssignResources(n1);
							}
							else if (name.equals(JAreaView.LEVEL_RESOURCES)) {
								loadLevelResources(n1);
							}
							else if (name.equals(JAreaView.TASK_SHEET)) {
								loadAdditionalCosts(n1);
							}
							else if (name.equals(JAreaView.PROJECT_UPDATE)) {
								loadUpdateTasks(n1);
							}
							else if (name.equals(JAreaView.RESOURCE_SHEET)) {
								loadResourceSheet(n1);
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Applies each toolbar flag only when its element exists, so a file missing one keeps the
	 * current setting for that toolbar.
	 */
	private static void loadToolBar(Node n1) {
		
		UIManager uiManager = UIManager.getInstance();
		
		Node toolbar = getChildNode(n1, MAIN_TOOLBAR);
		if (toolbar != null) {		
			uiManager.setShowMainToolBar(Boolean.parseBoolean(XmlUtil.getTextFromNode(toolbar)));
		}
		
		toolbar = getChildNode(n1, PROJECT_TOOLBAR);
		if (toolbar != null) {		
			uiManager.setShowProjectToolBar(Boolean.parseBoolean(XmlUtil.getTextFromNode(toolbar)));
		}
		
		toolbar = getChildNode(n1, MAIL_TOOLBAR);
		if (toolbar != null) {		
			uiManager.setShowMailToolBar(Boolean.parseBoolean(XmlUtil.getTextFromNode(toolbar)));
		}
		
		toolbar = getChildNode(n1, VIEW_TOOLBAR);
		if (toolbar != null) {		
			uiManager.setShowViewToolBar(Boolean.parseBoolean(XmlUtil.getTextFromNode(toolbar)));
		}
		
		toolbar = getChildNode(n1, BUTTON_TOOLBAR);
		if (toolbar != null) {		
			uiManager.setShowButtonToolBar(Boolean.parseBoolean(XmlUtil.getTextFromNode(toolbar)));
		}
		
		
	}
	
	/**
	 * Column-only variant of loadSettings: it looks only at view elements and restores table
	 * columns, leaving splits, scale cursors, colours, toolbars and the current view untouched.
	 * The portfolio entry is matched against the localized text for guide.projectPortfolio rather
	 * than JAreaView.PORTFOLIO, and no branch handles PROJECT_RISKS, so such an entry is ignored
	 * here.
	 */
	public static void loadColumnsSettings(Node settings) throws Exception {
		
		Node n1;
		
		NodeList nodeList = settings.getChildNodes();
		
		for (int i=0; i<nodeList.getLength(); i++) {
			
			n1 = nodeList.item(i);
			
			if (null != n1) {
				
				if (n1.getNodeType() == Node.ELEMENT_NODE) {
					
					if (n1.getNodeName().compareTo(VIEW) == 0) {
						
						String name = XmlUtil.getTextFromNode(getChildNode(n1, VIEW_NAME));
						
						if (name.equals(I18nTexts.I18N_RP.getString("guide.projectPortfolio"))) {
							loadColumnsEPS(n1);
						} 
						else if (name.equals(JAreaView.PROJECT_WBS)) {
							loadColumnsCreateWBS(n1);
						}
						else if (name.equals(JAreaView.GANTT)) {
							loadColumnsScheduleTasks(n1);
						}  
						else if (name.equals(JAreaView.HUMAN_RESOURCES)) {
							loadColumnsHumanEquipment(n1);
						}
						else if (name.equals(JAreaView.MATERIAL_RESOURCES)) {
							loadColumnsMaterial(n1);
						}
						else if (name.equals(JAreaView.CLIENTS)) {
							loadColumnsClients(n1);
						}
						else if (name.equals(JAreaView.ASSIGN_RESOURCES)) {
							loadColumnsAssignResources(n1);
						}
						else if (name.equals(JAreaView.LEVEL_RESOURCES)) {
							loadColumnsLevelResources(n1); 
						}
						else if (name.equals(JAreaView.TASK_SHEET)) {
							loadColumnsAdditionalCosts(n1);
						}
						else if (name.equals(JAreaView.PROJECT_UPDATE)) {
							loadColumnsUpdateTasks(n1);
						}
						else if (name.equals(JAreaView.RESOURCE_SHEET)) {
							loadColumnsResourceSheet(n1);
						}
						
					}
				}
			}
		}
	}
	
	
	/**
	 * Returns the first direct child element whose name equals child, or null when there is none.
	 * Text and comment nodes are passed over and deeper descendants are not searched, so a nested
	 * view's children never answer a lookup on its parent. Most loaders treat null as an absent
	 * optional setting and skip it.
	 */
	private static Node getChildNode(Node node, String child) {
		
		Node node2 = null; 
		Node n1;
		
		NodeList nodeList= node.getChildNodes();
		
		for (int j=0; j<nodeList.getLength(); j++) {
			
			n1 = nodeList.item(j);
			
			if (n1.getNodeType() == Node.ELEMENT_NODE) {
				
				if (n1.getNodeName().compareTo(child) == 0) {
					
					node2 = n1;
					
					break;
				}
			}
		}
		
		return node2;
		
	}
	
}
