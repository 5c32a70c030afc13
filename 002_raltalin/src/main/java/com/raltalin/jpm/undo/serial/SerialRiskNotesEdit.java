/*
 * Records a change to a risk's notes so the change can be stored and replayed later. The
 * constructor captures the risk and its unique id, and serialize drops the object so only the id
 * remains. deserialize resolves that id back to a risk, first from the objects recreated in this
 * replay and then from the company, and records what it finds in the map. execute then checks the
 * risk, its owner task and the user's permission before writing the notes.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialRiskNotesEdit implements SerializableEdit {
    
    private static final long serialVersionUID = 1L;
    
    protected int minorVersionId = 1;
    
    private Risk risk;
    /**
     * Kept apart from risk because serialize clears risk, leaving this id as the only link back to
     * it.
     */
    private long riskUniqueId;
    private String notes;
    
    private String id;
    
    public SerialRiskNotesEdit(Risk risk, String notes, String id) {
        this.risk = risk;
        this.riskUniqueId = risk.getUniqueId();
        this.notes = notes;
        this.id = id;
    }
    
    public void serialize() {
        this.risk = null;
    }
    
    public EditResult deserializeExecute(Company company, 
            HashMap<Long, UniqueId> newObjectsMap,
            UniqueIdContainer newObjectsContainer,
            User currentUser) {
    
        deserialize(company, newObjectsMap, newObjectsContainer, currentUser);
        return execute(currentUser);
        
    }
    
    public void deserialize(Company company, 
            HashMap<Long, UniqueId> newObjectsMap,
            UniqueIdContainer newObjectsContainer,
            User currentUser) {
        
        // A risk recreated earlier in the same replay wins over the company's copy.
        this.risk = (Risk) newObjectsMap.get(riskUniqueId);
        if (this.risk == null) {
            this.risk = company.getRiskForUniqueId(riskUniqueId);
        }
        if (this.risk != null) {
           newObjectsMap.put(riskUniqueId, this.risk);
        }
        
    }
    
    public EditResult execute(User currentUser) {
        EditResult result = new EditResult();

        result.setFailedEdits(null);
        // The result starts as a success and each failed check below turns it off.
        result.setSuccess(true);
        
        // Checks
        if (this.risk == null || this.risk.getOwnerTask() == null) {
            result.setSuccess(false);
        }

        // Permission
        else if (!Permission.canChangeProjectInfo(currentUser, this.risk.getOwnerTask())) {
            result.setSuccess(false);
        }

        // Execute
        else {
            this.risk.setNotes(notes);
        }
        
        return result;
    
    }
    
    public String getEditId() {
        
        return id;
        
    }

}
