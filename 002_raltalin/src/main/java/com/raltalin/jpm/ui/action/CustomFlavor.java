/*
 * Holds shared DataFlavor constants for drag and drop, one per core type and one per array of it,
 * which selection classes offer and receivers compare against.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Task;

import java.awt.datatransfer.DataFlavor;

public class CustomFlavor {
	/**
	 * Each flavor is built from a representation class and a display name. With this constructor
	 * the MIME type is Java's serialized-object type, and DataFlavor equality compares MIME type
	 * and representation class, not the name.
	 */
	public static final DataFlavor taskFlavor = new DataFlavor(Task.class, "Task");
	public static final DataFlavor taskListFlavor = new DataFlavor(Task[].class, "TaskList");

	public static final DataFlavor humanResourceFlavor = new DataFlavor(HumanResource.class, "HumanResource");
	public static final DataFlavor materialResourceFlavor = new DataFlavor(MaterialResource.class, "MaterialResource");
	public static final DataFlavor costResourceFlavor = new DataFlavor(CostResource.class, "CostResource");

	public static final DataFlavor clientFlavor = new DataFlavor(Client.class, "Client");
	/**
	 * A flavor equals this one only if its representation class is Client[].
	 */
	public static final DataFlavor clientListFlavor = new DataFlavor(Client[].class, "ClientList");

	public static final DataFlavor humanResourceListFlavor = new DataFlavor(HumanResource[].class, "HumanResourceList");
	public static final DataFlavor materialResourceListFlavor = new DataFlavor(MaterialResource[].class, "MaterialResourceList");
	public static final DataFlavor costResourceListFlavor = new DataFlavor(CostResource[].class, "CostResourceList");
}
