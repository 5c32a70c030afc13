package com.raltalin.jpm.core.field;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.EventListenerList;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Holds FIELD_NO custom names for each of tasks, resources and clients; a null slot means the
 * default name is in use.
 */
public class FieldManager implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final int FIELD_NO = 10;
	
	/**
	 * The trailing space lets the one-based index be appended directly, giving the default name
	 * followed by a space and then, for example, 3.
	 */
	public static final String CUSTOM_NAME = I18nTexts.I18N_RP
			.getString("field.data") + " ";
	
	private String[] taskFieldNames;
	
	private String[] resourceFieldNames;
	
	private String[] clientFieldNames;
	
	private EventListenerList listeners;
	
	private Company company;
	
	public FieldManager(
			Company company) {
		taskFieldNames = new String[FIELD_NO];
		resourceFieldNames = new String[FIELD_NO];
		clientFieldNames = new String[FIELD_NO];
		
		this.company = company;
		listeners = new EventListenerList();
	}
	
	/**
	 * Sets custom names in listeners, so that all listeners update the data
	 * field titles; if custom name is null, then default name is set for data
	 * field.
	 */
	public void setCustomNames() {
		// Listeners are told the effective name, so null slots reach them as the default name;
		// announce is false so the company is never marked changed here.
		int i;
		for (i = 0; i < FIELD_NO; i++) {
			fireTaskNameChanged(getTaskFieldNameAt(i),
					i,
					false);
		}
		for (i = 0; i < FIELD_NO; i++) {
			fireResourceNameChanged(getResourceFieldNameAt(i),
					i,
					false);
		}
		for (i = 0; i < FIELD_NO; i++) {
			fireClientNameChanged(getClientFieldNameAt(i),
					i,
					false);
		}
	}
	
	/**
	 * Tells the listeners the default name of every data field, leaving the custom names as they
	 * are; setCustomNames tells them the custom names again.
	 */
	public void resetCustomNames() {
		for (int i = 0; i < FIELD_NO; i++) {
			fireTaskNameChanged(CUSTOM_NAME + (i + 1), i, false);
			fireResourceNameChanged(CUSTOM_NAME + (i + 1), i, false);
			fireClientNameChanged(CUSTOM_NAME + (i + 1), i, false);
		}
	}

	public void loadTaskFieldNameAt(int i,
									String name) {
		
		// Load methods write the slot without firing events or marking the company changed, and
		// store the name as given, even if it equals the default.
		taskFieldNames[i] = name;
	}
	
	public void loadResourceFieldNameAt(int i,
										String name) {
		
		resourceFieldNames[i] = name;
	}
	
	public void loadClientFieldNameAt(int i,
									  String name) {
		
		clientFieldNames[i] = name;
	}
	
	/**
	 * Sets task data field name.
	 * 
	 * @param name name of the task data field.
	 * @param index the index of task data field.
	 */
	public void setTaskFieldNameAt(int index,
								   String name) {
		// A name equal to the default for this slot is stored as null, so storeTaskFieldNameAt
		// returns null and the default stays tied to the current translation; a null name throws
		// before anything is stored.
		if (name.equals(CUSTOM_NAME + (index + 1))) {
			taskFieldNames[index] = null;
		} else {
			taskFieldNames[index] = name;
		}
		// Listeners receive the name as passed, not the stored value, so they see the default text
		// even when the slot was cleared.
		fireTaskNameChanged(name,
				index,
				true);
	}
	
	/**
	 * Gets task data field name to be stored at given position. If the field is
	 * not set, returns null.
	 * 
	 * @param index position of the task data field.
	 */
	public String storeTaskFieldNameAt(int index) {
		// Unlike getTaskFieldNameAt, this returns null for a slot left at its default.
		return taskFieldNames[index];
	}
	
	/**
	 * Gets task data field name at given position. If the field is not set,
	 * returns the default custom name followed by the one-based index.
	 * 
	 * @param index position of the task data field.
	 */
	public String getTaskFieldNameAt(int index) {
		return (taskFieldNames[index] == null ? CUSTOM_NAME + (index + 1)
				: taskFieldNames[index]);
	}
	
	/**
	 * Sets resource data field name.
	 * 
	 * @param index position of the resource data field.
	 * @param name name of the resource data field.
	 */
	public void setResourceFieldNameAt(int index,
									   String name) {
		if (name.equals(CUSTOM_NAME + (index + 1))) {
			resourceFieldNames[index] = null;
		} else {
			resourceFieldNames[index] = name;
		}
		fireResourceNameChanged(name,
				index,
				true);
	}
	
	/**
	 * Gets resource data field name to be stored at given position. If the
	 * field is not set, returns null.
	 * 
	 * @param index position of the resource data field.
	 */
	public String storeResourceFieldNameAt(int index) {
		return resourceFieldNames[index];
	}
	
	/**
	 * Gets resource data field name at given position. If the field is not set,
	 * returns the default custom name followed by the one-based index.
	 * 
	 * @param index position of the resource data field.
	 */
	public String getResourceFieldNameAt(int index) {
		return (resourceFieldNames[index] == null ? CUSTOM_NAME + (index + 1)
				: resourceFieldNames[index]);
	}
	
	/**
	 * Sets client data field name.
	 * 
	 * @param index position of the client data field.
	 * @param name name of the client data field.
	 */
	public void setClientFieldNameAt(int index,
									 String name) {
		if (name.equals(CUSTOM_NAME + (index + 1))) {
			clientFieldNames[index] = null;
		} else {
			clientFieldNames[index] = name;
		}
		fireClientNameChanged(name,
				index,
				true);
	}
	
	/**
	 * Gets client data field name to be stored at given position. If the field
	 * is not set, returns null.
	 * 
	 * @param index position of the client data field.
	 */
	public String storeClientFieldNameAt(int index) {
		return clientFieldNames[index];
	}
	
	/**
	 * Gets client data field name at given position. If the field is not set,
	 * returns the default custom name followed by the one-based index.
	 * 
	 * @param index position of the client data field.
	 */
	public String getClientFieldNameAt(int index) {
		return (clientFieldNames[index] == null ? CUSTOM_NAME + (index + 1)
				: clientFieldNames[index]);
	}
	
	/**
	 * Fires task data field name changes.
	 * 
	 * @param name name of the task data field.
	 * @param index position of the task data field.
	 * @param announce if true, sets the company changed; if false, does not set
	 *            it.
	 */
	private void fireTaskNameChanged(String name,
									 int index,
									 boolean announce) {
		FieldEvent e = new FieldEvent(FieldEventType.dataChanged,
				this);
		e.setName(name);
		e.setTaskIndex(index);
		
		EventListener[] l = listeners.getListeners(FieldListener.class);
		for (int i = 0, n = l.length; i < n; i++) {
			FieldListener listener = (FieldListener) l[i];
			listener.taskNameChanged(e);
		}
		
		// The company is marked changed only outside a server build, when announcing, and once it
		// reports it has loaded, so edits made while loading do not count as user changes.
		if (!BuildFlags.isServerBuild() && announce && company != null && company.isLoaded()) {
			company.setChanged(true);
		}
	}
	
	/**
	 * Fires resource data field name changes.
	 * 
	 * @param name name of the resource data field.
	 * @param index position of the resource data field.
	 * @param announce if true, sets the company changed; if false, does not set
	 *            it.
	 */
	private void fireResourceNameChanged(String name,
										 int index,
										 boolean announce) {
		FieldEvent e = new FieldEvent(FieldEventType.dataChanged,
				this);
		e.setName(name);
		e.setResourceIndex(index);
		
		EventListener[] l = listeners.getListeners(FieldListener.class);
		for (int i = 0, n = l.length; i < n; i++) {
			FieldListener listener = (FieldListener) l[i];
			listener.resourceNameChanged(e);
		}
		
		if (!BuildFlags.isServerBuild() && announce && company != null && company.isLoaded()) {
			company.setChanged(true);
		}
	}
	
	/**
	 * Fires client data field name changes.
	 * 
	 * @param name name of the client data field.
	 * @param index position of the client data field.
	 * @param announce if true, sets the company changed; if false, does not set
	 *            it.
	 */
	private void fireClientNameChanged(String name,
									   int index,
									   boolean announce) {
		FieldEvent e = new FieldEvent(FieldEventType.dataChanged,
				this);
		e.setName(name);
		e.setClientIndex(index);
		
		EventListener[] l = listeners.getListeners(FieldListener.class);
		for (int i = 0, n = l.length; i < n; i++) {
			FieldListener listener = (FieldListener) l[i];
			listener.clientNameChanged(e);
		}
		
		if (!BuildFlags.isServerBuild() && announce && company != null && company.isLoaded()) {
			company.setChanged(true);
		}
	}
	
	/**
	 * Adds the field listener.
	 * 
	 * @param l listener to field name changes.
	 */
	public void addFieldListener(FieldListener l) {
		listeners.add(FieldListener.class,
				l);
	}
	
	/**
	 * Removes the field listener.
	 * 
	 * @param l listener to field name changes.
	 */
	public void removeFieldListener(FieldListener l) {
		listeners.remove(FieldListener.class,
				l);
	}
	
}
