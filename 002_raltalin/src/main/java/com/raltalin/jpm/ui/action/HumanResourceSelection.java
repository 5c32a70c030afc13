package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

/**
 * Transferable that carries either one human resource or a list of them, with a string form as a
 * fallback.
 */
@SuppressWarnings("all")
public class HumanResourceSelection extends StringSelection implements
		Transferable {

	/**
	 * The order of this array fixes the RESOURCE and LIST indexes below. Callers see the
	 * single-resource flavor first.
	 */
	private static final DataFlavor[] flavors = { CustomFlavor.humanResourceFlavor,
			CustomFlavor.humanResourceListFlavor, DataFlavor.stringFlavor };

	private static final int RESOURCE = 0;

	private static final int LIST = 1;

	private HumanResource resource;

	private List<Resource> list;

	/**
	 * Builds a transfer with only the resource set, so the list flavor returns null even though it
	 * is still reported as supported.
	 */
	public HumanResourceSelection(HumanResource resource) {
		super(resource.toString());
		this.resource = resource;
	}

	/**
	 * Builds a transfer with only the list set, so the single-resource flavor returns null. The
	 * string is used for the text flavor.
	 */
	public HumanResourceSelection(List<Resource> list, String string) {
		super(string);
		this.list = list;
	}

	/** from Transferable, returns supported flavors */
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/** from Transferable, returns true if flavor is supported */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// A null flavor raises an exception with a localized message instead of returning false.
		if (flavor == null)
			throw new NullPointerException(I18nTexts.I18N_MESSAGES
					.getString("dataFlavour.null")); //$NON-NLS-1$

		if (flavor.equals(flavors[LIST]))
			return true;
		if (flavor.equals(flavors[RESOURCE]))
			return true;
		// else see if superclass supports it...
		return super.isDataFlavorSupported(flavor);
	}

	/** from Transferable, returns representation in the specified flavor */
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// Both custom flavors are checked before the text flavor; any other flavor throws
		// UnsupportedFlavorException.
		if (flavor.equals(flavors[LIST]))
			return list;
		if (flavor.equals(flavors[RESOURCE]))
			return resource;
		// else see if superclass supports it (if so, get String data)...
		if (flavor.equals(DataFlavor.stringFlavor))
			return super.getTransferData(flavor);
		// else not our flavor, throw UnsupportedFlavorException...
		throw new UnsupportedFlavorException(flavor);
	}
}
