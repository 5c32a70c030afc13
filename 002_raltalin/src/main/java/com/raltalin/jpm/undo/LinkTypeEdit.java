/*
 * Makes a change of a link's type, together with its owner user id and document id, undoable and
 * redoable by keeping both the old and the new triple. Undo and redo each call the base class
 * first, then set the type with its owner through setType and the document id through
 * setDocumentUniqueId. createSerializableEdit sends only the new triple, so the serialized edit
 * carries the target state rather than the old values.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.LinkType;
import com.raltalin.jpm.undo.serial.SerialLinkTypeEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class LinkTypeEdit extends BaseEdit implements SerializableEditCreator {
    
    private static final long serialVersionUID = 1L;
    
    private Link link;
    private LinkType oldType;
    private LinkType newType;
    /**
     * Owner and document ids are boxed Longs, so null can be stored here and is handed to the link
     * as is.
     */
    private Long oldOwnerUserId;
    private Long newOwnerUserId;
    private Long oldDocumentId;
    private Long newDocumentId;

    /**
     * 
     * @param link
     * @param oldType
     * @param oldOwnerUserId
     * @param oldDocumentId
     * @param newType
     * @param newOwnerUserId
     * @param newDocumentId
     * @param id
     */
    public LinkTypeEdit(Link link, LinkType oldType, Long oldOwnerUserId, Long oldDocumentId, LinkType newType, Long newOwnerUserId, Long newDocumentId, String id){
        super(id);
        this.link = link;
        link.getName();
        link.getUniqueId();
        this.oldType = oldType;
        this.newType = newType;
        this.oldOwnerUserId = oldOwnerUserId;
        this.newOwnerUserId = newOwnerUserId;
        this.oldDocumentId = oldDocumentId;
        this.newDocumentId = newDocumentId;
        LOGGER.log("Action: " + getId() + " - link type edit " +  "- link: " + link.getName() + " - old: " + oldType + " new: " + newType);        
    }
    
    public SerializableEdit createSerializableEdit() {
        return new SerialLinkTypeEdit(link, newType, newOwnerUserId, newDocumentId, getId());
    }   

    
    /* (non-Javadoc)
     * @see javax.swing.undo.AbstractUndoableEdit#undo()
     */
    public void undo() throws CannotUndoException {
        super.undo();

        // The owner id goes in the same call as the type, while the document id is set in a second
        // call; both restore the values captured at construction.
        link.setType(oldType, oldOwnerUserId);
        link.setDocumentUniqueId(oldDocumentId);
    }

    /* (non-Javadoc)
     * @see javax.swing.undo.AbstractUndoableEdit#redo()
     */
    public void redo() throws CannotRedoException {
        // If super.redo() throws, neither setter below runs and the link keeps its current type,
        // owner and document.
        super.redo();
        link.setType(newType,newOwnerUserId);         
        link.setDocumentUniqueId(newDocumentId);
    }

}
