/*
 * Keeps an ordered in-memory list of Alert objects and tells registered AlertManagerListener
 * instances about each addition or removal. Each event is an AlertManagerEvent carrying the alert
 * and its list position. Mutators that go through this class change the list first and then fire,
 * so listeners see the new state. Lookups by task scan a copy of the list and match with
 * Task.equals.
 */
package com.raltalin.jpm.core.alert;

import com.raltalin.jpm.core.Task;
import com.raltalin.util.EventListenerList;

import java.io.Serializable;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

public class AlertManager implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Live list that getAlerts returns and setAlerts replaces; neither path fires events, so
	 * changes made that way are not reported to listeners.
	 */
	private List<Alert>	alerts;
	private EventListenerList listeners;
	
	public AlertManager () {
		this.alerts = new LinkedList<Alert>();
		listeners = new EventListenerList();
	}

	/**
	 * Add an alert.
	 * 
	 * @param alert
	 */
	public void addAlert (Alert alert) {
		alerts.add(alert);
		// The alert was appended, so its position is size minus one; with one alert in the list
		// the event carries index 0.
		fireAlertAdded(alert, alerts.size() - 1);
	}
	
	/**
	 * Remove an alert
	 * 
	 * @param alert
	 */
	public void removeAlert (Alert alert) {
		// The index is taken before removal so the event reports where the alert was.
		int index = alerts.indexOf(alert);
		if (index >= 0) {
			alerts.remove(index);
			fireAlertRemoved(alert, index);
		}
	}
	
	public Alert getAlertAt (int index) {
		return alerts.get(index);
	}

	public int getAlertIndex (Alert alert) {
		return alerts.indexOf(alert);
	}

	/**
	 * Get alert for a task
	 * 
	 * @param task
	 */
	public Alert getAlert (Task task) {
		Alert[] conflictArray = alerts.toArray(new Alert[0]);
		for (int i = 0; i < conflictArray.length; i++) {
			Alert alert = conflictArray[i];
			if (alert.getTask().equals(task))
				return alert;
		}
		return null;
	}

	/**
	 * Get alert number
	 */
	public int getAlertNumber () {
		return alerts.size();
	}
	
	/**
	 * Remove the alerts for a task
	 * @param task
	 */
	public void removeAlert (Task task) {
		// The loop walks a snapshot array, so matching alerts can be removed from the live list
		// inside it without breaking the iteration; each index is read before removal so the event
		// reports the alert's old slot.
		Alert[] alertArray = alerts.toArray(new Alert[0]);
		for (int i = 0; i < alertArray.length; i++) {
			Alert alert = alertArray[i];
			if (alert.getTask().equals(task)) {
				int index = alerts.indexOf(alert);
				alerts.remove(alert);
				fireAlertRemoved(alert, index);
			}
		}
	}
	
	private void fireAlertAdded (Alert conflict, int index) {
		AlertManagerEvent event = new AlertManagerEvent(this, conflict, index);
		EventListener[] list = listeners.getListeners(AlertManagerListener.class);
		for (int i = 0, len = list.length; i < len; i++) {
			((AlertManagerListener)list[i]).alertAdded(event);
		}
	}

	private void fireAlertRemoved (Alert alert, int index) {
		AlertManagerEvent event = new AlertManagerEvent(this, alert, index);
		EventListener[] list = listeners.getListeners(AlertManagerListener.class);
		for (int i = 0, len = list.length; i < len; i++) {
			((AlertManagerListener)list[i]).alertRemoved(event);
		}
	}
	
	public void addConflictManagerListener (AlertManagerListener listener) {
		listeners.add(AlertManagerListener.class, listener);
	}

	public void removeConflictManagerListener(AlertManagerListener listener) {
		listeners.remove(AlertManagerListener.class, listener);
	}

	public List<Alert> getAlerts() {
		return alerts;
	}

	public void setAlerts(List<Alert> alerts) {
		this.alerts = alerts;
	}
	
}
