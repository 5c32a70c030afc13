/*
 * Replaces an empty child task with a new task at the same place under the same parent when a
 * serialized edit is replayed. The constructor records the unique ids of the parent, the old child
 * and the new child, plus the old child's index. Here the change happens in deserialize, which
 * finds the parent, checks structure permission, creates and inserts the new task and deletes the
 * old one; execute only reports whether a parent was found. Undo and redo leave the model as it
 * is.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskEmptySerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

public class TaskEmptySerializableEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    protected Task parent;
    protected long parentUniqueId;
    private long oldUniqueId;
    private long newUniqueId;
    
    private Task oldChild;
    private Task newChild;
    
    private int childIndex;

    private String actionId;
    private String id;

    
    public TaskEmptySerializableEdit(Task oldChild, Task newChild, String id) {
        
        this.id = id;
        
        this.oldChild = oldChild;
        this.newChild = newChild;
        
        oldUniqueId = oldChild.getUniqueId();
        newUniqueId = newChild.getUniqueId();
        
        // oldChild must already have a parent here, because its id and index are read from it.
        parentUniqueId = oldChild.getParent().getUniqueId();
        childIndex = oldChild.getParent().getChildIndex(oldChild);

        actionId = "";

        LOGGER.log("Action: " + id + " - task empty serializable edit - task: " + oldChild.getFullName());
    }

    public SerializableEdit createSerializableEdit() {
        return new SerialTaskEmptySerializableEdit(oldChild, newChild, id);
    }

    public void undo() throws CannotUndoException {       
    }

    public void redo() throws CannotUndoException {
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> pMap, UniqueIdContainer uidc, User user) {

        parent = (Task) pMap.get(parentUniqueId);
        if (parent == null) {
            parent = company.getTaskForUniqueId(parentUniqueId);
            pMap.put(parentUniqueId, parent);
        }
        if (parent != null) {

            // Without permission the parent is cleared, so execute reports the same failure as for
            // a missing parent and nothing is changed.
            if (!Permission.canChangeProjectStruct(user, parent)) {
                parent = null;
                return;
            }

            oldChild = (Task) pMap.get(oldUniqueId);
            if (oldChild == null) {
                oldChild = company.getTaskForUniqueId(oldUniqueId);
                pMap.put(oldUniqueId, oldChild);
            }
            // The new task is built from the recorded id and registered in uidc and pMap, so later
            // edits in the same replay can find it.
            newChild = new Task(newUniqueId);
            uidc.newElement(newChild);
            pMap.put(newUniqueId, newChild);

            // add non empty task as child
            if (parent.getChildNumber() >= childIndex) {
                parent.addChild(childIndex, newChild); // empty task is deleted
                                                          // and replaced by new child
            } else {
                // When the recorded index is past the end the task is appended: index 3 with two
                // children becomes 2.
                childIndex = parent.getChildNumber();
                parent.addChild(childIndex, newChild);
            }
            // The new task is inserted before the old one is removed: with the old child at 1, the
            // new one goes to 1 and pushes the old one to 2, and after the delete the new one sits
            // at 1.
            if (oldChild != null) {            
                parent.deleteChild(oldChild);
            }
        }
    }

    public List<FailedSerializableEdit> execute(User user) {

        // The parent is null when deserialize did not find it or permission was denied there.
        if (parent == null) {
            Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
            failed.add(new FailedSerializableEdit("convert empty task to non empty", actionId,
                    "Parent task no longer exists."));
            return failed;
        }
        return null;
    }

    public void serialize() {
        oldChild = null;
        newChild = null;
        parent = null;
    }
}
