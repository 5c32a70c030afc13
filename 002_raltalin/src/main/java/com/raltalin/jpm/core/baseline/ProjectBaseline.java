package com.raltalin.jpm.core.baseline;

import java.io.Serializable;
import java.util.Date;

/**
 * A baseline slot of a project: the date the baseline was saved and the user's description of it.
 * The task values of the baseline are kept per task in Baseline.
 */
public class ProjectBaseline implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * null marks an empty slot. isEmpty checks only this field, so a slot with a description but
	 * no date still counts as empty.
	 */
	private Date date;
	private String description;

	/**
	 * An empty slot: no date, no description.
	 */
	public ProjectBaseline() {
	}

	public ProjectBaseline(Date date, String description) {
		this.date = date;
		this.description = description;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * A baseline with no saved date holds nothing to show.
	 */
	public boolean isEmpty() {
		return date == null;
	}
}
