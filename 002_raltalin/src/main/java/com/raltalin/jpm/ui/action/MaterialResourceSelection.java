package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

/**
 * Transferable that carries either one material resource or a list of them, with a string form as
 * a fallback.
 */
@SuppressWarnings("all")
public class MaterialResourceSelection extends StringSelection implements Transferable{
	
	/**
	 * Here the list flavor comes first, unlike the human resource class, so LIST is 0 and RESOURCE
	 * is 1.
	 */
	private static final DataFlavor[] flavors = {CustomFlavor.materialResourceListFlavor, CustomFlavor.materialResourceFlavor, DataFlavor.stringFlavor};
	
	/**
	 * These indexes must match the positions in the flavors array; reordering the array means
	 * changing these constants too.
	 */
	private static final int RESOURCE = 1;
	
	private static final int LIST = 0;
	
	private MaterialResource resource;
	
	private List<Resource> list;
	
	/**
	 * Only the resource is set, so asking for the list flavor returns null.
	 */
	public MaterialResourceSelection(MaterialResource resource) {
		super(resource.toString());
		this.resource = resource;
	}
	
	/**
	 * Only the list is set, so asking for the single-resource flavor returns null. The string is
	 * what text consumers receive.
	 */
	public MaterialResourceSelection(List<Resource> list, String string) {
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
	      throw new NullPointerException(I18nTexts.I18N_MESSAGES.getString("dataFlavour.null"));
	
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
	    // Any flavor other than the two custom ones and the text flavor throws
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
