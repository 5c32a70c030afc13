/*
 * Presents a task hierarchy to a Swing tree view, showing only project nodes: child lookup,
 * counting, leaf tests and index lookups all go through the project-specific accessors of Task.
 * One shared handler is attached to every project reachable from the root when the model is built.
 * That handler turns task notifications (renames, added children, children about to be removed)
 * into TreeModelEvents for the registered listeners. Child indices in those events are positions
 * among project children, matching what getChild and getChildCount report.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class MultiProjectTreeModel implements TreeModel {

    /**
     * Fixed for the model's lifetime; every event path is computed from this node downward.
     */
    protected Task root;
    /**
     * A single instance serves all projects, so the same object can later be passed to
     * removeTaskListener to detach it.
     */
    protected TaskListener taskHandler;
    protected EventListenerList listenerList = new EventListenerList();

    public MultiProjectTreeModel(Task task) {
        root = task;
        taskHandler = new TaskHandler();
        addTasksListeners(root);
    }

    /**
     * Recursion follows only project children, and the handler is attached only where t itself is
     * a project, so a non-project root is not listened to while its project descendants still are.
     */
    private void addTasksListeners(Task t) {
        if (t.isProject()) {
            t.addTaskListener(taskHandler);
        }
        for (int i = 0; i < t.getProjectChildNumber(); i++) {
            addTasksListeners(t.getProjectChildAt(i));
        }
    }

    /**
     * Detaches the handler from a project and its sub-projects, so a project added again later is
     * not listened to twice.
     */
    private void removeTasksListeners(Task t) {
        t.removeTaskListener(taskHandler);
        for (int i = 0; i < t.getProjectChildNumber(); i++) {
            removeTasksListeners(t.getProjectChildAt(i));
        }
    }

    public Object getRoot() {
        return root;
    }

    public Object getChild(Object parent, int index) {
        return ((Task) parent).getProjectChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((Task) parent).getProjectChildNumber();
    }

    public boolean isLeaf(Object node) {
        return ((Task) node).isProjectLeaf();
    }

    /**
     * Only the task's name is set here; no tree event is fired from this method.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        ((Task) path.getLastPathComponent()).setName(newValue.toString());
    }

    public int getIndexOfChild(Object parent, Object child) {
        return ((Task) parent).getProjectChildIndex(((Task) child));
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    /**
     * EventListenerList stores class/listener pairs in one flat array, class at even positions and
     * listener at the next odd one, so the loop steps by two from the last pair; with two
     * listeners the length is 4 and i takes 2, then 0. One event object is built on first use and
     * shared by all listeners.
     */
    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeNodesChanged(e);
            }
        }
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                // Lazily create the event:
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeNodesInserted(e);
            }
        }
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeNodesRemoved(e);
            }
        }
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                // Lazily create the event:
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
            }
        }
    }

    /**
     * Translates task notifications into tree events; the model itself is not the source of the
     * events it fires, this handler is.
     */
    class TaskHandler extends TaskAdapter {

        @Override
        public void nameChanged(TaskEvent e) {
            Task child = (Task) e.getSource();
            // A task without a parent has no index to report, so renaming the root fires nothing.
            if (child.getParent() == null) {
                return;
            }
            Task parent = child.getParent();
            int[] changedIndices = new int[1];
            // The position is counted among project children only, the same numbering the view
            // gets from getIndexOfChild.
            changedIndices[0] = parent.getProjectChildIndex(child);
            Object[] changedChildren = new Object[1];
            changedChildren[0] = child;
            // The path runs from the model root down to the parent, which is the node whose
            // children changed, as TreeModelEvent expects.
            fireTreeNodesChanged(this, parent.getPath(root).toArray(), changedIndices, changedChildren);
        }

        @Override
        public void childAdded(TaskEvent e) {
            Task parent = (Task) e.getSource();
            Task child = e.getTask();
            // Non-project children are never shown in this tree, so adding one changes nothing
            // visible.
            if (!child.isProject()) {
                return;
            }
            // Listeners are attached before the parent null check, so a new project and its
            // sub-projects are tracked even when no event is fired.
            addTasksListeners(child);
            if (parent == null) {
                return;
            }
            int[] changedIndices = new int[1];
            // The child must already be among the parent's project children here, otherwise its
            // index would not be found.
            changedIndices[0] = parent.getProjectChildIndex(child);
            Object[] changedChildren = new Object[1];
            changedChildren[0] = child;
            fireTreeNodesInserted(this, parent.getPath(root).toArray(), changedIndices, changedChildren);
        }

        @Override
        public void childWillRemove(TaskEvent e) {
            Task parent = (Task) e.getSource();
            Task child = e.getTask();
            // As with additions, removing a non-project child needs no listener cleanup or event.
            if (!child.isProject()) {
                return;
            }
            removeTasksListeners(child);
            if (parent == null) {
                return;
            }
            int[] changedIndices = new int[1];
            // The index is read from the parent at this moment, so this relies on the child still
            // being among its project children when the notification arrives; once it is gone its
            // former position can no longer be looked up.
            changedIndices[0] = parent.getProjectChildIndex(child);
            Object[] changedChildren = new Object[1];
            changedChildren[0] = child;
            fireTreeNodesRemoved(this, parent.getPath(root).toArray(), changedIndices, changedChildren);
        }
    }
}
