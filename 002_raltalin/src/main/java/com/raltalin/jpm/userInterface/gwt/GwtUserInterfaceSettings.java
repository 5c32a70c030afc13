/*
 * Holds the GWT interface's display preferences: on/off flags for guides, chart lines and Gantt
 * features, a date pattern, a list of Gantt labels and a UIConfiguration for font and colors. The
 * constructor fills in the defaults. After that, each getter and setter reads or replaces a single
 * field, with no validation or cross-field rules. The label list and UIConfiguration are
 * Serializable too, so they are written along with the flags.
 */
package com.raltalin.jpm.userInterface.gwt;

import com.raltalin.jpm.common.gwt.userInterface.UserInterfaceSettings;
import com.raltalin.jpm.common.gwt.userInterface.UserInterfaceType;
import com.raltalin.jpm.userInterface.GanttLabel;
import com.raltalin.jpm.userInterface.Position;
import com.raltalin.jpm.userInterface.UIConfiguration;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class GwtUserInterfaceSettings extends UserInterfaceSettings implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The constructor repeats these five true initializers, so either place alone sets the same
	 * defaults.
	 */
	private boolean info = true;
	private boolean boardGuide = true; 
	private boolean addTask = true; 
	private boolean addList = true; 
	private boolean ganttGuide = true;
	private boolean projectStartLine;
	private boolean projectEstimatedStartLine;
	/**
	 * curentLine, ganttHorizontal and ganttVertical are never set in the constructor, so they
	 * start false.
	 */
	private boolean curentLine;
	private boolean rescheduleLine; 
	private boolean projectFinishLine;
	private boolean focusPoint;
	private boolean ganttDependencies;
	private boolean ganttSelection;
	private boolean ganttHorizontal;
	private boolean ganttVertical;
	private boolean chartNonWorking;
	private List<GanttLabel> labels;
	private UIConfiguration uiConfiguration;
	private String dateFormat;
	private boolean showOnlyInProgressAssignments;
	
	private boolean enableNewFeatures;
	
	public GwtUserInterfaceSettings() {
		// Tags these settings with the GWT interface type in the UserInterfaceSettings superclass.
		super(UserInterfaceType.GWT_INTERFACE);
		this.info = true;
		this.boardGuide = true;
		this.addTask = true;
		this.addList = true;
		this.ganttGuide = true;
		this.projectEstimatedStartLine = true;
		this.projectStartLine = true;
		this.projectFinishLine = true;
		this.rescheduleLine = true;
		this.ganttDependencies = true;
		this.ganttSelection = true;
		this.focusPoint = true;
		this.chartNonWorking = true;
		// A no-argument SimpleDateFormat uses the default locale's pattern, so the stored default
		// depends on the JVM locale at construction time.
		this.dateFormat = new SimpleDateFormat().toPattern();
		this.showOnlyInProgressAssignments = false;
		this.enableNewFeatures = false;
		
		// Adds one label per GanttLabel id, from TASK_ID to PROJECT_CODE in id order, all placed
		// RIGHT, and only ASSIGNMENT_NAME starts visible. GanttLabel has no setters, so changing a
		// label means replacing its entry in the list.
		this.labels = new LinkedList<GanttLabel>();
		this.labels.add(new GanttLabel(GanttLabel.TASK_ID, false, Position.RIGHT));
		this.labels.add(new GanttLabel(GanttLabel.TASK_NAME, false, Position.RIGHT));
		this.labels.add(new GanttLabel(GanttLabel.TASK_DURATION, false, Position.RIGHT));
		this.labels.add(new GanttLabel(GanttLabel.TASK_WORK, false, Position.RIGHT));
		this.labels.add(new GanttLabel(GanttLabel.TASK_COMPLETION, false, Position.RIGHT));
		this.labels.add(new GanttLabel(GanttLabel.TASK_START, false, Position.RIGHT));
		this.labels.add(new GanttLabel(GanttLabel.TASK_END, false, Position.RIGHT));
		this.labels.add(new GanttLabel(GanttLabel.ASSIGNMENT_NAME, true, Position.RIGHT));
		this.labels.add(new GanttLabel(GanttLabel.ASSIGNMENT_CODE, false, Position.RIGHT));
		this.labels.add(new GanttLabel(GanttLabel.PROJECT_CODE, false, Position.RIGHT));
		
		// Uses the no-argument UIConfiguration, so the chart font comes from UIManager's label
		// font and every color starts at its default.
		this.uiConfiguration = new UIConfiguration();
	}
	
	/**
	 * @return the info
	 */
	public boolean isInfo() {
		return info;
	}
	/**
	 * @param info the info to set
	 */
	public void setInfo(boolean info) {
		this.info = info;
	}
	/**
	 * @return the boardGuide
	 */
	public boolean isBoardGuide() {
		return boardGuide;
	}
	/**
	 * @param boardGuide the boardGuide to set
	 */
	public void setBoardGuide(boolean boardGuide) {
		this.boardGuide = boardGuide;
	}
	/**
	 * @return the addTask
	 */
	public boolean isAddTask() {
		return addTask;
	}
	/**
	 * @param addTask the addTask to set
	 */
	public void setAddTask(boolean addTask) {
		this.addTask = addTask;
	}
	/**
	 * @return the addList
	 */
	public boolean isAddList() {
		return addList;
	}
	/**
	 * @param addList the addList to set
	 */
	public void setAddList(boolean addList) {
		this.addList = addList;
	}
	/**
	 * @return the ganttGuide
	 */
	public boolean isGanttGuide() {
		return ganttGuide;
	}
	/**
	 * @param ganttGuide the ganttGuide to set
	 */
	public void setGanttGuide(boolean ganttGuide) {
		this.ganttGuide = ganttGuide;
	}
	
	/**
	 * @return the projectStartLine
	 */
	public boolean isProjectStartLine() {
		return projectStartLine;
	}

	/**
	 * @param projectStartLine the projectStartLine to set
	 */
	public void setProjectStartLine(boolean projectStartLine) {
		this.projectStartLine = projectStartLine;
	}

	/**
	 * @return the projectEstimatedStartLine
	 */
	public boolean isProjectEstimatedStartLine() {
		return projectEstimatedStartLine;
	}

	/**
	 * @param projectEstimatedStartLine the projectEstimatedStartLine to set
	 */
	public void setProjectEstimatedStartLine(boolean projectEstimatedStartLine) {
		this.projectEstimatedStartLine = projectEstimatedStartLine;
	}

	/**
	 * @return the curentLine
	 */
	public boolean isCurentLine() {
		return curentLine;
	}

	/**
	 * @param curentLine the curentLine to set
	 */
	public void setCurentLine(boolean curentLine) {
		this.curentLine = curentLine;
	}

	/**
	 * @return the rescheduleLine
	 */
	public boolean isRescheduleLine() {
		return rescheduleLine;
	}

	/**
	 * @param rescheduleLine the rescheduleLine to set
	 */
	public void setRescheduleLine(boolean rescheduleLine) {
		this.rescheduleLine = rescheduleLine;
	}

	/**
	 * @return the projectFinishLine
	 */
	public boolean isProjectFinishLine() {
		return projectFinishLine;
	}

	/**
	 * @param projctFinishLine the projectFinishLine to set
	 */
	public void setProjectFinishLine(boolean projctFinishLine) {
		this.projectFinishLine = projctFinishLine;
	}

	/**
	 * focusPoint and ganttSelection both start true, as set in the constructor.
	 */
	public boolean isFocusPoint() {
		return focusPoint;
	}

	public void setFocusPoint(boolean focusPoint) {
		this.focusPoint = focusPoint;
	}
	
	/**
	 * @return the ganttDependencies
	 */
	public boolean isGanttDependencies() {
		return ganttDependencies;
	}

	/**
	 * @param ganttDependencies the ganttDependencies to set
	 */
	public void setGanttDependencies(boolean ganttDependencies) {
		this.ganttDependencies = ganttDependencies;
	}

	public boolean isGanttSelection() {
		return ganttSelection;
	}

	public void setGanttSelection(boolean ganttSelection) {
		this.ganttSelection = ganttSelection;
	}

	/**
	 * @return the ganttHorizontal
	 */
	public boolean isGanttHorizontal() {
		return ganttHorizontal;
	}

	/**
	 * @param ganttHorizontal the ganttHorizontal to set
	 */
	public void setGanttHorizontal(boolean ganttHorizontal) {
		this.ganttHorizontal = ganttHorizontal;
	}

	/**
	 * @return the ganttVertical
	 */
	public boolean isGanttVertical() {
		return ganttVertical;
	}

	/**
	 * @param ganttVertical the ganttVertical to set
	 */
	public void setGanttVertical(boolean ganttVertical) {
		this.ganttVertical = ganttVertical;
	}

	/**
	 * @return the chartNonWorking
	 */
	public boolean isChartNonWorking() {
		return chartNonWorking;
	}

	/**
	 * @param chartNonWorking the chartNonWorking to set
	 */
	public void setChartNonWorking(boolean chartNonWorking) {
		this.chartNonWorking = chartNonWorking;
	}

	/**
	 * Returns the live list, not a copy, so callers that add or remove entries change these
	 * settings directly.
	 */
	public List<GanttLabel> getLabels() {
		return labels;
	}

	/**
	 * Keeps the caller's list by reference, so a later change to that list shows here.
	 */
	public void setLabels(List<GanttLabel> labels) {
		this.labels = labels;
	}
	
	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * Stored as given, with no check that it is a valid SimpleDateFormat pattern.
	 */
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public boolean isShowOnlyInProgressAssignments() {
		return showOnlyInProgressAssignments;
	}

	/**
	 * The parameter name drops "Only", but it sets the only-in-progress flag, which is false by
	 * default.
	 */
	public void setShowOnlyInProgressAssignments(boolean showInProgressAssignments) {
		this.showOnlyInProgressAssignments = showInProgressAssignments;
	}
	
	public boolean isEnableNewFeatures() {
		return enableNewFeatures;
	}

	public void setEnableNewFeatures(boolean enableNewFeatures) {
		this.enableNewFeatures = enableNewFeatures;
	}

	/**
	 * Returns the live object, so color changes made through it alter these settings.
	 */
	public UIConfiguration getUiConfiguration() {
		return uiConfiguration;
	}

	/**
	 * Replaces the whole font and color configuration by reference.
	 */
	public void setUiConfiguration(UIConfiguration uiConfiguration) {
		this.uiConfiguration = uiConfiguration;
	}
}
