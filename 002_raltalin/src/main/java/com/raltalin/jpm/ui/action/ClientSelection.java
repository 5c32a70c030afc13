/*
 * Wraps either one Client or a list of clients for drag and drop, offering a single-client flavor,
 * a client-list flavor and plain text. The constructor used decides which field holds the data.
 * The string handed to StringSelection serves the text flavor. Flavor checks compare against a
 * shared table indexed by fixed constants.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.core.Client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

/**
 * Transferable object for drag and drop.
 */
public class ClientSelection extends StringSelection implements Transferable {
    /**
     * Order matters: CLIENT and LIST index into this array, and getTransferDataFlavors returns it
     * unchanged, so receivers see the single-client flavor first and plain text last.
     */
    private static final DataFlavor[] flavors = {CustomFlavor.clientFlavor, CustomFlavor.clientListFlavor, DataFlavor.stringFlavor};
    private static final int CLIENT = 0;
    private static final int LIST = 1;

    /**
     * Only one of client and list is set, depending on the constructor. The other stays null, and
     * getTransferData returns that null for its flavor.
     */
    private Client client;
    private List<Client> list;

    /**
     * Creates a new transferable object of the client data.
     *
     * @param client Client object
     */
    public ClientSelection(Client client) {
        super(client.toString());
        this.client = client;
    }

    /**
     * Creates a new transferable object of the client list.
     *
     * @param list Client list
     */
    public ClientSelection(List<Client> list, String s) {
        // The caller supplies the text form here, and s is what the string flavor yields.
        super(s);
        this.list = list;
    }

    /* (non-Javadoc)
     * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
     */
    public DataFlavor[] getTransferDataFlavors() {
        // Returns the shared static array itself, so writing into it changes the flavors for every
        // instance.
        return flavors;
    }

    /* (non-Javadoc)
     * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Both custom flavors are reported as supported whichever constructor was used. Any other
        // flavor, including stringFlavor, is decided by StringSelection.
        if (flavor == null) {
            throw new NullPointerException(I18nTexts.I18N_MESSAGES.getString("dataFlavour.null"));
        } else if (flavor.equals(flavors[LIST])) {
            return true;
        } else if (flavor.equals(flavors[CLIENT])) {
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
        // A null flavor fails here with a NullPointerException from equals, without the localized
        // message that isDataFlavorSupported uses.
        if (flavor.equals(flavors[LIST])) {
            return list;
        } else if (flavor.equals(flavors[CLIENT])) {
            return client;
        } else if (flavor.equals(DataFlavor.stringFlavor)) {
            // Yields the string given to the constructor.
            return super.getTransferData(flavor);
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
