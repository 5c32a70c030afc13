package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.core.Task;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

/**
 * Transferable object for drag and drop.
 */
@SuppressWarnings("unchecked")
public class TaskSelection extends StringSelection implements Transferable {
	/**
	 * TASK and LIST index into this array; keep them in step with its order.
	 */
	private static final DataFlavor[] flavors = { CustomFlavor.taskFlavor, CustomFlavor.taskListFlavor, DataFlavor.stringFlavor };
	private static final int TASK = 0;
	private static final int LIST = 1;

	private Task data;
	private List list;

	/**
	 * Creates a new transferable object of the task data.
	 *
	 * @param data Task object
	 */
	public TaskSelection(Task data) {
		// Throws NullPointerException if data is null; its text is the string-flavor payload.
		super(data.toString());
		this.data = data;
	}

	/**
	 * Creates a new transferable object of the task list.
	 *
	 * @param list Task list
	 */
	public TaskSelection(List list, String s) {
		// The list is returned as is for the list flavor; data stays null.
		super(s);
		this.list = list;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// A null flavor triggers an exception rather than a false result.
		if (flavor == null) {
			throw new NullPointerException(I18nTexts.I18N_MESSAGES.getString("dataFlavour.null"));
		} else if (flavor.equals(flavors[TASK])) {
			return true;
		} else if (flavor.equals(flavors[LIST])) {
			return true;
		} else {
			return super.isDataFlavorSupported(flavor);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// Checks the task flavor first; the flavor of the unused constructor returns null.
		if (flavor.equals(flavors[TASK])) {
			return data;
		} else if (flavor.equals(flavors[LIST])) {
			return list;
		} else if (flavor.equals(DataFlavor.stringFlavor)) {
			return super.getTransferData(flavor);
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}
}
