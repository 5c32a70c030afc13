/*
 * Keeps an ordered list of conflicts, each tied to a task, and mirrors that list into each task's
 * conflict flag while notifying registered ConflictManagerListener instances. Adding a conflict
 * appends it, flags its task and fires conflictAdded with the new last index. Removing by conflict
 * clears the flag only when no other conflict for that task remains. Removing by task drops every
 * matching conflict and then clears the flag. Each removal fires conflictRemoved with the position
 * the conflict held just before it left the list.
 */
package com.raltalin.jpm.core.conflict;

import com.raltalin.jpm.core.Task;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ConflictManager implements Serializable {

  private static final long serialVersionUID = 1L;

  private List<Conflict> conflicts = new LinkedList<Conflict>();

  private EventListenerList listeners = new EventListenerList();

  public void addConflict(Conflict conflict) {
    // getTask() must be non-null here, while both removal methods check it for null first.
    conflict.getTask().setConflict(true, false);
    this.conflicts.add(conflict);
    // After the append, size() - 1 is the new conflict's position: a list that now holds 3 entries
    // reports index 2.
    fireConflictAdded(conflict, this.conflicts.size() - 1);
  }

  public void removeConflict(Conflict conflict) {
    // indexOf matches by equals, so an equal but distinct conflict is removed. An unknown conflict
    // changes nothing and fires no event.
    int index = this.conflicts.indexOf(conflict);
    if (index >= 0) {
      this.conflicts.remove(index);
      Task task = conflict.getTask();
      // The conflict has already left the list, so getConflict returns non-null only for another
      // conflict on the same task, and then the flag stays set.
      if (task != null && getConflict(task) == null) {
        task.setConflict(false, false);
      }
      // The event carries the index the conflict had before removal.
      fireConflictRemoved(conflict, index);
    }
  }

  /**
   * Returns the first conflict whose task passes isDescendent(task). If none matches, it falls
   * back to the first entry, and on an empty list get(0) throws IndexOutOfBoundsException.
   */
  public Conflict getFirstConflict(Task task) {
    for (Iterator<Conflict> c = conflicts.iterator(); c.hasNext();) {
      Conflict conflict = (Conflict) c.next();
      Task t = conflict.getTask();
      if (t != null && t.isDescendent(task)) {
        return conflict;
      }
    }
    return conflicts.get(0);
  }

  public Conflict getConflict(Task task) {
    // Scans a snapshot array and returns the first conflict whose task equals the argument, or
    // null.
    Conflict[] array = (Conflict[]) conflicts.toArray(new Conflict[0]);
    for (int i = 0; i < array.length; i++) {
      Conflict conflict = array[i];
      if ((conflict.getTask()).equals(task) == true) {
        return conflict;
      }
    }
    return null;
  }

  /**
   * Position of the conflict in this manager's list, -1 if absent.
   */
  public int getConflictIndex(Conflict conflict) {
    return conflicts.indexOf(conflict);
  }

  public int getConflictNumber() {
    return conflicts.size();
  }

  public void removeConflict(Task task) {
    if (task != null) {
      // Iterating a snapshot array lets the loop remove entries from the live list without
      // disturbing the iteration.
      Conflict[] array = (Conflict[]) conflicts.toArray(new Conflict[0]);
      for (int i = 0; i < array.length; i++) {
        Conflict conflict = (Conflict) array[i];
        if (conflict.getTask() != null && conflict.getTask().equals(task) == true) {
          // The index is read just before each removal, so later matches shift down. Matches at 1
          // and 3 report 1, then 2.
          int index = conflicts.indexOf(conflict);
          conflicts.remove(conflict);
          fireConflictRemoved(conflict, index);
        }
      }
      // The flag is cleared even when no conflict matched.
      task.setConflict(false, false);
    }
  }

  private void fireConflictAdded(Conflict conflict, int index) {
    ConflictManagerEvent event = new ConflictManagerEvent(this, conflict, index);
    // getListeners returns a fresh array, so listeners added or removed during dispatch do not
    // affect this loop.
    Object[] array = listeners.getListeners(ConflictManagerListener.class);
    for (int i = 0; i < array.length; i++) {
      ((ConflictManagerListener) array[i]).conflictAdded(event);
    }
  }

  private void fireConflictRemoved(Conflict conflict, int index) {
    ConflictManagerEvent event = new ConflictManagerEvent(this, conflict, index);
    Object[] array = listeners.getListeners(ConflictManagerListener.class);
    for (int i = 0; i < array.length; i++) {
      ((ConflictManagerListener) array[i]).conflictRemoved(event);
    }
  }

  public void addConflictManagerListener(ConflictManagerListener listener) {
    listeners.add(ConflictManagerListener.class, listener);
  }

  public void removeConflictManagerListener(ConflictManagerListener listener) {
    listeners.remove(ConflictManagerListener.class, listener);
  }

  public List<Conflict> getConflicts() {
    // Returns the live list, so changes made through it skip task flags and events.
    return conflicts;
  }

  public void setConflicts(List<Conflict> conflicts) {
    // Replaces the list without firing events or updating any task flag.
    this.conflicts = conflicts;
  }

}
