package com.raltalin.jpm.ui.treetablechart.renderer;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;

import java.awt.Component;

import javax.swing.JTree;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Tree cell renderer for the resource view, where rows may hold a task or an assignment; both are
 * drawn as the text of the task they refer to.
 */
public class ResourceTreeTableCellRenderer extends TreeTableCellRenderer
{
	public ResourceTreeTableCellRenderer(JXTreeTable treetable)
	{
		super(treetable);
	}

	/**
	 * Returns the default cell renderer that is used to do the stamping of each node.
	 *
	 * @param tree the <code>JTree</code> 
	 * @param value the value of the cell to be rendered. It is up to the specific renderer to interpret  and draw the value. For example, if value is the
	 * string "true", it could be rendered as a string or it could be rendered   as a check box that is checked. <code>null</code> is a valid value
	 * @param sel true if the node is selected
	 * @param expanded true if the node is in the expanded state
	 * @param leaf true if the node is a leaf node
	 * @param row an integer specifying the display row, where 0 is the first row in the display 
	 * @param hasFocus true if the node has focus
	 * @return the <code>Component</code> that the renderer uses to draw the value
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) 
	{
		// Tasks and assignments are turned into a plain string before delegating, so the
		// superclass never sees the domain object itself.
		if (value instanceof Task)
		{
			Task task = (Task)value;
			
			//Empty tasks are shown without text
			String stringValue;
			
			if (task.isEmpty())
			{
				stringValue = "";
			}
			else
			{
				// With the outline option on, the text is the outline number, a space, then the
				// name, so outline "1.2" and name "Design" give "1.2 Design".
				stringValue = UIManager.getInstance().isShowTaskOutline() ? task.getOutlineNumber() + " " + task.getName() : task.getName(); 
			}
			
			return super.getTreeCellRendererComponent(tree, stringValue, sel, expanded, leaf, row, hasFocus);
		}
		else if (value instanceof Assignment)
		{
			// An assignment is labelled by its task, following the same empty-task and outline
			// rules as a task row.
			Task task = ((Assignment)value).getTask();
			
			//Empty tasks are shown without text
			String stringValue;
			
			if (task.isEmpty())
			{
				stringValue = "";
			}
			else
			{
				stringValue = UIManager.getInstance().isShowTaskOutline() ? task.getOutlineNumber() + " " + task.getName() : task.getName(); 
			}
			
			return super.getTreeCellRendererComponent(tree, stringValue, sel, expanded, leaf, row, hasFocus);
		}
		else
		{
			// Any other value, including null, is passed through unchanged.
			return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		}
	}
}
