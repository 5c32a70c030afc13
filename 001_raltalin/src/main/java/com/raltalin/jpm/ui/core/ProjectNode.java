/*
 * Mutable tree node holding a Data payload, a parent link and an ordered child list. addChild and
 * removeChild keep each child's parent link in step with that list.
 */
package com.raltalin.jpm.ui.core;

import java.util.LinkedList;
import java.util.List;

public class ProjectNode implements Node {

	private Data data;
	private Node parent;
	
	private List<Node> children;
	
	public ProjectNode() {
		
		this(new ProjectData());		
	}
	
	public ProjectNode(Data data) {
		
		this.data = data;
		children = new LinkedList<Node>();
	}
	
	@Override
	public Node getParent() {
		
		return parent;
	}
	
	@Override
	public Node getChildAt(int position) {
		
		// The cast requires the child at this position to be a ProjectNode, even though addChild
		// accepts any Node.
		return (ProjectNode)children.get(position);
	}
	
	@Override
	public int getChildrenNumber() {
		
		return children.size();
	}
	
	@Override
	public Data getData() {
		
		return data;
	}
	
	@Override
	public void addChild(Node child) {
		
		child.setParent(this);
		
		children.add(child);
	}
	
	@Override
	public void removeChild(Node child) {
		
		// The child's parent is cleared even if it was not in this list; remove drops only the
		// first equal entry.
		child.setParent(null);
		
		children.remove(child);
	}
	
	@Override
	public void setParent(Node parent) {
		
		this.parent = parent;
	}
	
	@Override
	public void setData(Data data) {
		
		this.data = data;
	}
	
	@Override
	public boolean isLeaf() {
		
		return getChildrenNumber() == 0;
	}
	
	@Override
	public int getChildPosition(Node child) {
		
		return children.indexOf(child);
	}
	
	@Override
	public String toString() {
	
		// Text form is the data's name.
		return data.getName();
	}

	@Override
	public Node[] getChildren() {
		
		// Returns a new array, so changing it leaves the child list untouched.
		return children.toArray(new Node[children.size()]);	
	}
}
