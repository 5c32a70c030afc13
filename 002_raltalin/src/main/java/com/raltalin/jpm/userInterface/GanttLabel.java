/*
 * Describes one label shown beside a Gantt bar: an id choosing which datum to show, a visibility
 * flag and a Position. All three are fixed at construction, since there are no setters.
 */
package com.raltalin.jpm.userInterface;

import java.io.Serializable;

public class GanttLabel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The ids run from 0 to 9 with no gaps, and GwtUserInterfaceSettings builds its default label
	 * list in this order.
	 */
	public static final int TASK_ID = 0;
	public static final int TASK_NAME = 1;
	public static final int TASK_DURATION = 2;
	public static final int TASK_WORK = 3;
	public static final int TASK_COMPLETION = 4;
	public static final int TASK_START = 5;
	public static final int TASK_END = 6;
	public static final int ASSIGNMENT_NAME = 7;
	public static final int ASSIGNMENT_CODE = 8;
	public static final int PROJECT_CODE = 9;
	
	private int id;
	private boolean visible;
	private Position position;

	public GanttLabel(int id, boolean visible, Position position) {
		this.id = id;
		this.visible = visible;
		this.position = position;
	}

	public int getId() {
		return id;
	}

	public boolean isVisible() {
		return visible;
	}

	public Position getPosition() {
		return position;
	}

}
