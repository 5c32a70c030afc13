package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.core.event.RiskEvent;
import com.raltalin.jpm.core.event.RiskListener;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.Serializable;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * Represent a risk item at the risk management tracking.
 */
public class Risk implements Serializable, UniqueId {

	/** Version id for serialization. */
	private static final long serialVersionUID = 1L;

	/**
	 * Level for the risk impact and the risk probability.
	 */
	public static class Level implements Serializable {

		/** Version id for serialization. */
		private static final long serialVersionUID = 1L;

		/** Name of the level. */
		private String name;

		/**
		 * Construct the priority level using its name.
		 * 
		 * @param name
		 *            Priority name
		 */
		public Level(String name) {
			this.name = name;
		}

		/**
		 * Returns a string representation of this object.
		 * 
		 * @return name
		 */
		public String toString() {
			return name;
		}

		/**
		 * Compares the specified object with this object for equality. Returns
		 * true if and only if the specified object is a Level with the same name.
		 * 
		 * @param obj
		 *            reference object with which to compare
		 * @return true if this object is the same as the obj argument; false
		 *         otherwise.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof Level) {
				// Equality is by name only, so two Levels with the same text are equal. A Level
				// with a null name throws NullPointerException here.
				return name.equals(((Level) obj).name);
			}
			// For anything that is not a Level this is identity, so the result is false.
			return super.equals(obj);
		}
	}

	/** Predefined "Low" level. */
	public static final Level LOW = new Level(I18nTexts.I18N_RP.getString("risk.priority.low"));

	/** Predefined "Medium" level. */
	public static final Level MEDIUM = new Level(I18nTexts.I18N_RP.getString("risk.priority.medium"));

	/** Predefined "High" level. */
	public static final Level HIGH = new Level(I18nTexts.I18N_RP.getString("risk.priority.high"));

	/**
	 * Status of the risk.
	 */
	public static class Status implements Serializable {

		/** Version id for serialization. */
		private static final long serialVersionUID = 1L;

		/** Name of the status. */
		private String name;

		/**
		 * Construct the status using its name.
		 * 
		 * @param name
		 *            Status name
		 */
		public Status(String name) {
			this.name = name;
		}

		/**
		 * Returns a string representation of this object.
		 * 
		 * @return name
		 */
		public String toString() {
			return name;
		}

		/**
		 * Compares the specified object with this object for equality. Returns
		 * true if and only if the specified object is a Status with the same name.
		 * 
		 * @param obj
		 *            reference object with which to compare
		 * @return true if this object is the same as the obj argument; false
		 *         otherwise.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof Status) {
				// As with Level, only the name is compared, and a null name throws.
				return name.equals(((Status) obj).name);
			}
			return super.equals(obj);
		}
	}

	/** Predefined "Opened" status. */
	public static final Status OPENED = new Status(I18nTexts.I18N_RP.getString("risk.status.opened"));

	/** Predefined "Closed" status. */
	public static final Status CLOSED = new Status(I18nTexts.I18N_RP.getString("risk.status.closed"));

	/** Status of the risk. */
	private Status status;

	/** Impact of the risk. */
	private Level impact;

	/** Probability that the risk occurs. */
	private Level probability;

	/** Description of the risk. */
	private String description;

	/** Response plan if the risk occurs. */
	private String responsePlan;

	/** The cost the risk would bring, null when not estimated. */
	private Double cost;

	/** Notes on this risk. */
	private String notes;

	/** Owner of this risk. */
	private Company owner;

	/** Owner task of this risk. */
	private Task ownerTask;

	/** Owner project of this risk. */
	private Task ownerProject = null;

	/** List of listeners attached to this risk. */
	private EventListenerList listeners;

	/** risk uniqueID */
	private long uniqueId;

	/**
	 * Creates a risk with an empty description.
	 */
	public Risk(long risk_id) {
		// The description is an empty string rather than null.
		this(risk_id, "");
	}

	/**
	 * Creates a risk with a description.
	 * 
	 * @param desc
	 *            The description of the risk
	 */
	public Risk(long risk_id, String desc) {
		this.description = desc;
		setUniqueId(risk_id);
		// New risks start opened, with medium impact and medium probability.
		this.status = OPENED;
		this.impact = MEDIUM;
		this.probability = MEDIUM;
		this.responsePlan = "";
		this.listeners = new EventListenerList();
	}

	/**
	 * Updates the task owning this risk.
	 * 
	 * @param ownerTask
	 *            The owner of the risk
	 */
	public void setOwnerTask(Task ownerTask) {
		// ownerTask must not be null. The owning company is taken from the task, and no event is
		// fired.
		owner = ownerTask.getCompany();
		this.ownerTask = ownerTask;
	}

	/**
	 * Retrieves the task owning this risk.
	 * 
	 * @return The owner task
	 */
	public Task getOwnerTask() {
		return ownerTask;
	}

	/**
	 * Retrieves the company owning this risk.
	 * 
	 * @return The owner company
	 */
	public Company getOwner() {
		return owner;
	}

	/**
	 * Retrieves the readable description of this risk.
	 * 
	 * @return the description of this risk
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the description of this risk and notify all the listeners
	 * 
	 * @param description
	 *            The new risk description
	 */
	public void setDescription(String description) {
		// Listeners are notified first, then the owning company is marked changed.
		this.description = description;
		fireDataChanged();
	}

	/**
	 * Retrieves the response plan of this risk.
	 * 
	 * @return The response plan of this risk
	 */
	public String getResponsePlan() {
		return responsePlan;
	}

	/**
	 * Updates the response plan of this risk and notify all the listeners
	 * 
	 * @param responsePlan
	 *            The new response plan
	 */
	public void setResponsePlan(String responsePlan) {
		this.responsePlan = responsePlan;
		// The response plan has its own listener callback, separate from dataChanged.
		fireResponsePlanChanged();
	}

	public Double getCost() {
		return cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
		fireDataChanged();
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
		fireDataChanged();
	}

	/**
	 * Marks the owner company as changed.
	 */
	private void fireRiskChanged() {
		// set the owner changed
		if (owner != null) {
			owner.setChanged(true);
		}
	}
	
	/**
	 * Retrieves description of this risk.
	 * 
	 * @return description of this risk
	 */
	public String toString() {
		return description;
	}

	/**
	 * Return the status of the risk.
	 * 
	 * @return The status of the risk.
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * Update the status of the risk and notify all listener modifications.
	 * 
	 * @param status
	 *            The new status of the risk
	 */
	public void setStatus(Status status) {
		this.status = status;
		fireDataChanged();
	}

	/**
	 * Return the risk's impact.
	 * 
	 * @return The impact of the risk
	 */
	public Level getImpact() {
		return impact;
	}

	/**
	 * Change the risk's impact and notify all listener about modifications.
	 * 
	 * @param impact
	 *            The new impact
	 */
	public void setImpact(Level impact) {
		this.impact = impact;
		fireDataChanged();
	}

	/**
	 * Return the risk's probability that the risk occurs.
	 * 
	 * @return The probability of the risk
	 */
	public Level getProbability() {
		return probability;
	}

	/**
	 * Change the risk's probability and notify all listener about modifications.
	 * 
	 * @param probability
	 *            The new probability
	 */
	public void setProbability(Level probability) {
		this.probability = probability;
		fireDataChanged();
	}

	/**
	 * Fire an event to warn listeners about Response Plan modifications.
	 */
	public void fireResponsePlanChanged() {
		final RiskEvent event = new RiskEvent(this);

		// notify to all the listener that the data are modified
		RiskListener[] liste = listeners.getListeners(RiskListener.class);
		// getListeners returns an array, so changes to the listener list during this loop take
		// effect from the next event.
		for (EventListener listener : liste) {
			((RiskListener) listener).responsePlanChanged(event);
		}

		fireRiskChanged();
	}

	/**
	 * Fire an event to warn listeners about data modifications.
	 */
	public void fireDataChanged() {
		final RiskEvent event = new RiskEvent(this);

		// notify to all the listener that the data are modified
		RiskListener[] liste = listeners.getListeners(RiskListener.class);
		for (EventListener listener : liste) {
			((RiskListener) listener).dataChanged(event);
		}

		fireRiskChanged();
	}

	/**
	 * Add a listener on this risk object
	 * 
	 * @param listener
	 *            The listener to add
	 */
	public void addRiskListener(RiskListener listener) {
		listeners.add(RiskListener.class, listener);
	}

	/**
	 * Remove a listener on this risk object
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void removeRiskListener(RiskListener listener) {
		listeners.remove(RiskListener.class, listener);
	}

	public long getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	public Object clone(IDGenerator idG, boolean generateNewId) {
		long actualUniqueId;
		// With generateNewId the copy gets a fresh id from idG. Otherwise it keeps this risk's id,
		// and idG may then be null.
		if (generateNewId) {
			actualUniqueId = idG.getNewId();
		} else {
			actualUniqueId = this.uniqueId;
		}

		Risk tmp = new Risk(actualUniqueId);
		tmp.listeners = new EventListenerList();
		// The copy is detached from its company and task and has no listeners, so its changes
		// reach no owner until setOwnerTask is called.
		tmp.owner = null;
		tmp.ownerTask = null;
		// Impact, probability and status are shared by reference, not copied.
		tmp.impact = this.impact;
		tmp.probability = this.probability;
		tmp.responsePlan = this.responsePlan;
		tmp.status = this.status;
		tmp.description = this.description;
		tmp.cost = this.cost;
		tmp.notes = this.notes;

		return tmp;
	}
}
