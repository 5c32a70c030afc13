package com.raltalin.jpm.core.alert;

import com.raltalin.jpm.core.Task;

import java.io.Serializable;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Manager for alerts.
 */
public class AlertManager implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Insertion order defines the indexes reported in events.
	 */
	private List<Alert> alerts = new LinkedList<Alert>();
	private EventListenerList listeners = new EventListenerList();
	
	
	/**
	 * Appends an alert to the list and notifies the listeners.
	 */
	public void addAlert(Alert alert){
		alerts.add(alert);
		// The reported index is the new last position, because the alert was appended.
		fireAlertAdded(alert, alerts.size() - 1);		
	}
	
	public void removeAlert(Alert alert) {
		// The index is taken before removal so the event reports where the alert was.
		int index = alerts.indexOf(alert);
		if (index >= 0) {
			alerts.remove(index);
			fireAlertRemoved(alert, index);
		}
	}
	
	
	/**
	 * Returns the alert at given index.
	 * @param index index of the alert.
	 * @return the alert at the given index.
	 */
	public Alert getAlertAt(int index){
		return alerts.get(index);
	}
	
	/**
	 * Returns the index of the given alert.
	 */
	public int getAlertIndex(Alert alert){
		return alerts.indexOf(alert);
	}
	
	
	
	/**
	 * Returns the alert for the given task.
	 * @param task the task which alert will be returned.
	 * @return the alert of the given task.
	 */
	public Alert getAlert(Task task){
		
		// Iterates over a copy so the list can be changed while looping.
		Alert[] alertArray = alerts.toArray(new Alert[0]);
		
		for (int i = 0; i < alertArray.length; i++) {
			
				Alert alert = alertArray[i];
				
				// Returns only the first alert for the task; a task with no alert gives null.
				if(alert.getTask().equals(task)) {
					return alert;
				}
			}
		return null;
		}
	
	
	public int getAlertNumber() {
		return alerts.size();
	}
	
	/**
	 * Removes the alert of the given task from the alertmanager.
	 */
	public void removeAlert(Task task){
		Alert[] alertArray = alerts.toArray(new Alert[0]);
		
		for (int i = 0; i < alertArray.length; i++) {
			
				Alert alert = alertArray[i];
				
				// Every alert of the task is removed, one event each. Indexes are taken after the
				// earlier removals, so they match the list at that moment.
				if(alert.getTask().equals(task)) {
							
					int index = this.alerts.indexOf(alert);
					
					this.alerts.remove(alert);
					
					fireAlertRemoved(alert, index);
					}
			}
		}
	
	
	private void fireAlertAdded(Alert alert, int index) {
		AlertManagerEvent event = new AlertManagerEvent(this,
				alert, index);
		EventListener[] listeners = this.listeners
				.getListeners(AlertManagerListener.class);
		for (EventListener listener : listeners) {
			((AlertManagerListener) listener).alertAdded(event);
		}
	}

	private void fireAlertRemoved(Alert alert, int index) {
		AlertManagerEvent event = new AlertManagerEvent(this,
				alert, index);
		EventListener[] listeners = this.listeners
				.getListeners(AlertManagerListener.class);
		for (EventListener listener : listeners) {
			((AlertManagerListener) listener).alertRemoved(event);
		}
	}
	
	
	public void addConflictManagerListener(AlertManagerListener listener) {
		listeners.add(AlertManagerListener.class, listener);
	}

	public void removeConflictManagerListener(AlertManagerListener listener) {
		listeners.remove(AlertManagerListener.class, listener);
	}

	/**
	 * @return the alerts
	 */
	public List<Alert> getAlerts() {
		// The live list is returned; changing it directly bypasses the events.
		return alerts;
	}

	/**
	 * @param constraintConflicts the alerts to set
	 */
	public void setAlerts(List<Alert> constraintConflicts) {
		// Replaces the list without firing events.
		this.alerts = constraintConflicts;
	}

}
