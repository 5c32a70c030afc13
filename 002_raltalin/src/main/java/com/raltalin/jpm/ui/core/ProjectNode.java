/*
 * Tree node that keeps a Data payload, a parent link and an ordered list of children; addChild and
 * removeChild set or clear the child's parent together with the list change, so both links stay in
 * step. The no-argument constructor starts the node with a fresh ProjectData.
 */
package com.raltalin.jpm.ui.core;

import java.util.LinkedList;
import java.util.List;

public class ProjectNode implements Node {

	private Node parent;
	private Data data;
	private List<Node> children;

	public ProjectNode() {
		this(new ProjectData());
	}

	public ProjectNode(Data data) {
		this.data = data;
		children = new LinkedList<Node>();
	}

	public Node getParent() {

		return parent;
	}

	public Node getChildAt(int i) {

		return (ProjectNode) children.get(i);
	}

	public int getChildrenNumber() {

		return children.size();
	}

	public Data getData() {

		return data;
	}

	public void addChild(Node node) {

		node.setParent(this);
		children.add(node);
	}

	public void removeChild(Node node) {

		node.setParent(null);
		children.remove(node);
	}

	public void setParent(Node node) {

		parent = node;
	}

	public void setData(Data data) {

		this.data = data;
	}

	public boolean isLeaf() {

		return getChildrenNumber() == 0;
	}

	public int getChildPosition(Node node) {

		// Returns -1 when the node is not among the children; the match is made with equals.
		return children.indexOf(node);
	}

	public String toString() {

		return data.getName();
	}

	@Override
	public Node[] getChildren() {

		return (Node[])children.toArray(new Node[children.size()]);
	}
}
