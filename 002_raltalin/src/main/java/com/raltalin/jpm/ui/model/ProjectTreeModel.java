package com.raltalin.jpm.ui.model;

import com.raltalin.jpm.ui.core.Node;
import com.raltalin.jpm.ui.core.Tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Swing TreeModel over a core Tree; the JTree receives the Node objects themselves as tree values.
 */
public class ProjectTreeModel implements TreeModel {
  protected Node root;
  protected EventListenerList listenerList = new EventListenerList();

  /**
   * The root is read only here, so a later Tree.setRoot is not seen by this model and fires no
   * event.
   */
  public ProjectTreeModel(Tree tree) {
    root = tree.getRoot();
  }

  public Object getRoot() {
    return root;
  }

  /**
   * Every parent, node and child passed to this model must be a Node, or the cast throws
   * ClassCastException.
   */
  public Object getChild(Object parent, int index) {
    return ((Node)parent).getChildAt(index);
  }

  public int getChildCount(Object parent) {
    return ((Node)parent).getChildrenNumber();
  }

  public boolean isLeaf(Object node) {
    return ((Node)node).isLeaf();
  }

  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  public int getIndexOfChild(Object parent, Object child) {
    return ((Node)parent).getChildPosition((Node)child);
  }

  /**
   * EventListenerList ignores a null listener; adding the same listener twice makes it notified
   * twice.
   */
  public void addTreeModelListener(TreeModelListener l) {
    listenerList.add(TreeModelListener.class, l);
  }

  public void removeTreeModelListener(TreeModelListener l) {
    listenerList.remove(TreeModelListener.class, l);
  }

  protected void fireTreeNodesChanged(Object source, Object[] path,
      int[] childIndices, Object[] children) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    TreeModelEvent e = null;

    // Entries come in pairs of listener class and listener, so i starts at the last class slot.
    // With two listeners the array has 4 entries and i visits 2, then 0.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      // Only TreeModelListener entries are notified, and all of them receive the same event
      // object.
      if (listeners[i] == TreeModelListener.class) {
        // Lazily create the event:
        if (e == null)
          e = new TreeModelEvent(source, path, childIndices, children);

        ((TreeModelListener)listeners[i + 1]).treeNodesChanged(e);
      }
    }
  }

  protected void fireTreeNodesInserted(Object source, Object[] path,
      int[] childIndices, Object[] children) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();

    // Process the listeners last to first, notifying
    // those that are interested in this event
    TreeModelEvent e = null;

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == TreeModelListener.class) {
        // Lazily create the event:
        if (e == null)
          e = new TreeModelEvent(source, path, childIndices, children);

        ((TreeModelListener)listeners[i + 1]).treeNodesInserted(e);
      }
    }
  }

  protected void fireTreeNodesRemoved(Object source, Object[] path,
      int[] childIndices, Object[] children) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    TreeModelEvent e = null;

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == TreeModelListener.class) {
        // Lazily create the event:
        if (e == null)
          e = new TreeModelEvent(source, path, childIndices, children);

        ((TreeModelListener)listeners[i + 1]).treeNodesRemoved(e);
      }
    }
  }

  protected void fireTreeStructureChanged(Object source, Object[] path,
      int[] childIndices, Object[] children) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    TreeModelEvent e = null;

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == TreeModelListener.class) {
        // Lazily create the event:
        if (e == null)
          e = new TreeModelEvent(source, path, childIndices, children);

        ((TreeModelListener)listeners[i + 1]).treeStructureChanged(e);
      }
    }
  }
}
