/*
 * Wraps either one cost resource or a list of them for clipboard transfer, giving the object
 * itself under two custom flavors and its text under the string flavor through StringSelection.
 * RESOURCE and LIST index into the flavors array, so its order matters.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

public class CostResourceSelection extends StringSelection implements Transferable {

    private static final DataFlavor[] flavors = { //
            CustomFlavor.costResourceFlavor, //
            CustomFlavor.costResourceListFlavor, //
            DataFlavor.stringFlavor //
    };
    private static final int RESOURCE = 0;
    private static final int LIST = 1;
    private List list;
    private CostResource resource;

    /**
     * Leaves list null, so the list flavor returns null here; the text comes from
     * resource.toString().
     */
    public CostResourceSelection(CostResource resource) {
        super(resource.toString());
        this.resource = resource;
    }

    /**
     * Leaves resource null; the caller supplies the text returned for the string flavor.
     */
    public CostResourceSelection(List list, String clipboardText) {
        super(clipboardText);
        this.list = list;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    /**
     * Reports both custom flavors as supported whichever constructor built this object.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor == null) {
            throw new NullPointerException(I18nTexts.I18N_MESSAGES.getString("dataFlavour.null"));
        } else if (flavor.equals(flavors[LIST])) {
            return true;
        } else if (flavor.equals(flavors[RESOURCE])) {
            return true;
        } else {
            return super.isDataFlavorSupported(flavor);
        }
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(flavors[LIST])) {
            return list;
        } else if (flavor.equals(flavors[RESOURCE])) {
            return resource;
        } else if (flavor.equals(DataFlavor.stringFlavor)) {
            return super.getTransferData(flavor);
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

}
