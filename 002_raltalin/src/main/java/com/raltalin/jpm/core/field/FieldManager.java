package com.raltalin.jpm.core.field;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.EventListenerList;

import java.util.EventListener;

/**
 * Holds user-defined names for FIELD_NO task, resource and client fields; a null slot means the
 * field still uses its default name, CUSTOM_NAME plus the one-based index.
 */
public class FieldManager implements Cloneable {
	public static final int FIELD_NO = 10;
	/**
	 * Default name prefix including a trailing space, so field 3 defaults to the localized
	 * "field.data" text followed by " 3".
	 */
	public static final String CUSTOM_NAME = I18nTexts.I18N_RP
			.getString("field.data")
			+ " ";

	private String[] taskFieldNames = new String[FieldManager.FIELD_NO];

	private String[] resourceFieldNames = new String[FieldManager.FIELD_NO];

	private String[] clientFieldNames = new String[FieldManager.FIELD_NO];

	private EventListenerList listeners = null;

	private Company company = null;

	/**
	 * Constructor of the field container.
	 */
	public FieldManager(Company company) {
		this.company = company;

		listeners = new EventListenerList();
	}

	/**
	 * This method has to be called after
	 * <CODE>FieldManager.loadTaskFieldNameAt</CODE> and
	 * <CODE>FieldManager.loadResourceFieldNameAt</CODE>.
	 * 
	 * @see FieldManager#loadTaskFieldNameAt
	 * @see FieldManager#loadResourceFieldNameAt
	 */
	public void setCustomNames() {
		// Fires with announceChanges false so that pushing loaded names to listeners does not mark
		// the company as changed.
		for (int i = 0; i < FieldManager.FIELD_NO; i++) {
			this.fireTaskNameChanged(this.getTaskFieldNameAt(i), i, false);
		}

		for (int i = 0; i < FieldManager.FIELD_NO; i++) {
			fireResourceNameChanged(this.getResourceFieldNameAt(i), i, false);
		}

		for (int i = 0; i < FieldManager.FIELD_NO; i++) {
			fireClientNameChanged(this.getClientFieldNameAt(i), i, false);
		}
	}

	/**
	 * Set custom task field name. This method does not trig events. This
	 * method has to be completed by a call to
	 * <CODE>FieldManager.setCustomNames</CODE>.
	 * 
	 * @param idx
	 *            the index of the name.
	 * @param name
	 *            the name.
	 * 
	 * @see FieldManager#setCustomNames
	 */
	public void loadTaskFieldNameAt(int idx, String name) {
		// Stores the name without events or default-name normalisation; idx outside 0..FIELD_NO-1
		// throws ArrayIndexOutOfBoundsException.
		taskFieldNames[idx] = name;
	}

	/**
	 * Set custom resource field name. This method does not trig events. This
	 * method has to be completed by a call to
	 * <CODE>FieldManager.setCustomNames</CODE>.
	 * 
	 * @param idx
	 *            the index of the name.
	 * @param name
	 *            the name.
	 * 
	 * @see FieldManager#setCustomNames
	 */
	public void loadResourceFieldNameAt(int idx, String name) {
		resourceFieldNames[idx] = name;
	}

	/**
	 * Same as the task and resource loaders: no event is fired until setCustomNames is called.
	 */
	public void loadClientFieldNameAt(int idx, String name) {
		clientFieldNames[idx] = name;
	}

	/**
	 * Set custom task field name. If the name equals the default field name
	 * format then it is considered to be empty and not set.
	 * 
	 * @param idx
	 *            the index of the name.
	 * @param name
	 *            the name.
	 */
	public void setTaskFieldNameAt(int idx, String name) {
		// One-based (idx+1) must be the same as in FieldManager.getTaskFieldNameAt()!
		if (name.equals(CUSTOM_NAME + (idx + 1))) {
			// Storing null rather than the default text keeps the stored value empty, so
			// storeTaskFieldNameAt returns null for an unnamed field.
			taskFieldNames[idx] = null;
		}

		else {
			taskFieldNames[idx] = name;
		}

		// Listeners receive the name as passed, even when the slot was cleared to null.
		fireTaskNameChanged(name, idx, true);
	}

	/**
	 * Returns the raw slot, which is null for default names, unlike getTaskFieldNameAt.
	 */
	public String storeTaskFieldNameAt(int idx) {
		return taskFieldNames[idx];
	}

	public String getTaskFieldNameAt(int idx) {
		// Default names count fields one-based.
		return taskFieldNames[idx] == null ? CUSTOM_NAME + (idx + 1) : taskFieldNames[idx];
	}

	/**
	 * Set custom resource field name. If the name equals the default field name
	 * format then it is considered to be empty and not set.
	 * 
	 * @param idx
	 *            the index of the name.
	 * @param name
	 *            the name.
	 */
	public void setResourceFieldNameAt(int idx, String name) {
		// One-based idx+1 must be the same as in FieldManager.getResourceFieldNameAt()!
		if (name.equals(CUSTOM_NAME + (idx + 1))) {
			// A name equal to the default text is kept as null, matching getResourceFieldNameAt.
			resourceFieldNames[idx] = null;
		}

		else {
			resourceFieldNames[idx] = name;
		}

		fireResourceNameChanged(name, idx, true);
	}

	public String storeResourceFieldNameAt(int idx) {
		return resourceFieldNames[idx];
	}

	public String getResourceFieldNameAt(int idx) {
		// Default names count fields one-based.
		return resourceFieldNames[idx] == null ? CUSTOM_NAME + (idx + 1) : resourceFieldNames[idx];
	}

	/**
	 * A null name throws NullPointerException at the equals call; a name equal to the default text
	 * clears the slot.
	 */
	public void setClientFieldNameAt(int idx, String name) {
		// One-based idx+1 must be the same as in FieldManager.getClientFieldNameAt()!
		if (name.equals(CUSTOM_NAME + (idx + 1))) {
			clientFieldNames[idx] = null;
		}

		else {
			clientFieldNames[idx] = name;
		}

		fireClientNameChanged(name, idx, true);
	}

	public String storeClientFieldNameAt(int idx) {
		return clientFieldNames[idx];
	}

	public String getClientFieldNameAt(int idx) {
		// Default names count fields one-based.
		return clientFieldNames[idx] == null ? CUSTOM_NAME + (idx + 1) : clientFieldNames[idx];
	}

	/**
	 * Listeners are always notified; the company is marked changed only for announced edits on a
	 * non-server build once the company has finished loading.
	 */
	private void fireTaskNameChanged(String name, int idx, boolean announceChanges) {
		FieldEvent e = new FieldEvent(this);
		e.setName(name);
		e.setTaskIndex(idx);

		FieldListener listener;

		for (EventListener l : listeners.getListeners(FieldListener.class)) {
			listener = (FieldListener) l;
			listener.taskNameChanged(e);
		}

		// Mark the company as changed only for announced changes on a client build
		if (BuildFlags.isServerBuild() == false && announceChanges == true && company != null && company.isLoaded() == true) {
			company.setChanged(true);
		}
	}

	private void fireResourceNameChanged(String name, int idx, boolean announceChanges) {
		FieldEvent e = new FieldEvent(this);
		e.setName(name);
		e.setResourceIndex(idx);

		FieldListener listener;

		for (EventListener l : listeners.getListeners(FieldListener.class)) {
			listener = (FieldListener) l;
			listener.resourceNameChanged(e);
		}

		// Mark the company as changed only for announced changes on a client build
		if (BuildFlags.isServerBuild() == false && announceChanges == true && company != null && company.isLoaded() == true) {
			company.setChanged(true);
		}
	}

	private void fireClientNameChanged(String name, int idx, boolean announceChanges) {
		FieldEvent e = new FieldEvent(this);
		e.setName(name);
		e.setClientIndex(idx);

		FieldListener listener;

		for (EventListener l : listeners.getListeners(FieldListener.class)) {
			listener = (FieldListener) l;
			listener.clientNameChanged(e);
		}

		// Mark the company as changed only for announced changes on a client build
		if (BuildFlags.isServerBuild() == false && announceChanges == true && company != null && company.isLoaded() == true) {
			company.setChanged(true);
		}
	}

	/**
	 * Add listener.
	 * 
	 * @param l
	 *            the listener.
	 */
	public void addFieldListener(FieldListener l) {
		listeners.add(FieldListener.class, l);
	}

	/**
	 * Remove listener.
	 * 
	 * @param l
	 *            the listener.
	 */
	public void removeFieldListener(FieldListener l) {
		listeners.remove(FieldListener.class, l);
	}
}
