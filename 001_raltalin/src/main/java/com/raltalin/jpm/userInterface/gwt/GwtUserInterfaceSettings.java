/*
 * Holds the display preferences of the GWT interface: which board and Gantt chart overlays are
 * shown, the Gantt labels with their visibility and position, a date format pattern, a flag for
 * listing only in-progress assignments, and a UIConfiguration object. The no-argument constructor
 * tags the settings with the GWT interface type and fills in defaults. Every other member is a
 * plain getter or setter with no checks, so callers may store null for the labels, the date format
 * or the configuration.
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

	/**
	 * Java serialization compares this value, so changing it makes instances serialized earlier
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private boolean info;
	private boolean boardGuide;
	private boolean addTask;
	private boolean addList;
	private boolean ganttGuide;
	private boolean projectStartLine;
	private boolean projectEstimatedStartLine;
	/**
	 * The constructor never sets this flag, ganttHorizontal or ganttVertical, so these three keep
	 * the Java default of false and start hidden, unlike the other overlay flags.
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
	/**
	 * Ten entries by default, one for each label type from 0 to 9, in that order.
	 */
	private List<GanttLabel> labels;

	
	private UIConfiguration uiConfiguration;
	
	private String dateFormat;
	private boolean showOnlyInProgressAssignments;

	
	public GwtUserInterfaceSettings() {
		// Tags these settings with the GWT interface type in the base class, so any code that
		// checks the type can tell them apart from settings of other interface types.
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
		
		// The no-argument SimpleDateFormat uses the JVM's default locale, so the stored pattern
		// depends on the machine that creates the settings, not on the machine that later reads
		// them.
		dateFormat = new SimpleDateFormat().toPattern();
		showOnlyInProgressAssignments = false;
		
		// A mutable list, so labels can later be reordered, added or removed through the reference
		// that getLabels returns.
		labels = new LinkedList<GanttLabel>();
		
		// one label per label type; only the one of type 7 is shown by default
		labels.add(new GanttLabel(0, false, Position.RIGHT));
		labels.add(new GanttLabel(1, false, Position.RIGHT));
		labels.add(new GanttLabel(2, false, Position.RIGHT));
		labels.add(new GanttLabel(3, false, Position.RIGHT));
		labels.add(new GanttLabel(4, false, Position.RIGHT));
		labels.add(new GanttLabel(5, false, Position.RIGHT));
		labels.add(new GanttLabel(6, false, Position.RIGHT));
		labels.add(new GanttLabel(7, true, Position.RIGHT));
		labels.add(new GanttLabel(8, false, Position.RIGHT));
		labels.add(new GanttLabel(9, false, Position.RIGHT));
		
		// Starts with whatever a fresh UIConfiguration holds; nothing here changes it.
		uiConfiguration = new UIConfiguration();
	}

	public boolean isInfo() {
		return info;
	}

	public void setInfo(boolean info) {
		this.info = info;
	}

	public boolean isBoardGuide() {
		return boardGuide;
	}

	public void setBoardGuide(boolean boardGuide) {
		this.boardGuide = boardGuide;
	}

	public boolean isAddTask() {
		return addTask;
	}

	public void setAddTask(boolean addTask) {
		this.addTask = addTask;
	}

	public boolean isAddList() {
		return addList;
	}

	public void setAddList(boolean addList) {
		this.addList = addList;
	}

	public boolean isGanttGuide() {
		return ganttGuide;
	}

	public void setGanttGuide(boolean ganttGuide) {
		this.ganttGuide = ganttGuide;
	}

	public boolean isProjectStartLine() {
		return projectStartLine;
	}

	public void setProjectStartLine(boolean projectStartLine) {
		this.projectStartLine = projectStartLine;
	}

	public boolean isProjectEstimatedStartLine() {
		return projectEstimatedStartLine;
	}
	
	public void setProjectEstimatedStartLine(boolean projectEstimatedStartLine) {
		this.projectEstimatedStartLine = projectEstimatedStartLine;
	}

	public boolean isCurentLine() {
		return curentLine;
	}

	public void setCurentLine(boolean curentLine) {
		this.curentLine = curentLine;
	}

	public boolean isRescheduleLine() {
		return rescheduleLine;
	}

	public void setRescheduleLine(boolean rescheduleLine) {
		this.rescheduleLine = rescheduleLine;
	}

	public boolean isProjectFinishLine() {
		return projectFinishLine;
	}

	public void setProjectFinishLine(boolean projctFinishLine) {
		this.projectFinishLine = projctFinishLine;
	}

	public boolean isFocusPoint() {
		return focusPoint;
	}
	
	public void setFocusPoint(boolean focusPoint) {
		this.focusPoint = focusPoint;
	}
	
	public boolean isGanttDependencies() {
		return ganttDependencies;
	}
	
	public void setGanttDependencies(boolean ganttDependencies) {
		this.ganttDependencies = ganttDependencies;
	}
	
	public boolean isGanttSelection() {
		return ganttSelection;
	}

	public void setGanttSelection(boolean ganttSelection) {
		this.ganttSelection = ganttSelection;
	}

	public boolean isGanttHorizontal() {
		return ganttHorizontal;
	}

	public void setGanttHorizontal(boolean ganttHorizontal) {
		this.ganttHorizontal = ganttHorizontal;
	}

	public boolean isGanttVertical() {
		return ganttVertical;
	}

	public void setGanttVertical(boolean ganttVertical) {
		this.ganttVertical = ganttVertical;
	}

	public boolean isChartNonWorking() {
		return chartNonWorking;
	}

	public void setChartNonWorking(boolean chartNonWorking) {
		this.chartNonWorking = chartNonWorking;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller change these
	 * settings directly.
	 */
	public List<GanttLabel> getLabels() {
		return labels;
	}

	/**
	 * Keeps the given list as is, without copying it or checking its length, so later changes made
	 * by the caller through the same list also show up here.
	 */
	public void setLabels(List<GanttLabel> labels) {
		this.labels = labels;
	}
	
	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public boolean isShowOnlyInProgressAssignments() {
		return showOnlyInProgressAssignments;
	}

	/**
	 * Despite the parameter name, this value sets the only-in-progress filter flag.
	 */
	public void setShowOnlyInProgressAssignments(
			boolean showInProgressAssignments) {
		this.showOnlyInProgressAssignments = showInProgressAssignments;
	}

	public UIConfiguration getUiConfiguration() {
		return uiConfiguration;
	}

	/**
	 * Replaces the whole configuration object; a null argument is stored too.
	 */
	public void setUiConfiguration(UIConfiguration uiConfiguration) {
		this.uiConfiguration = uiConfiguration;
	}
	
}
