/*
 * Contract for a tree node linked to its parent, indexing its children and carrying a Data
 * payload.
 */
package com.raltalin.jpm.ui.core;

public interface Node {
  Node getParent();

  void setParent(Node parent);

  Node getChildAt(int index);

  int getChildPosition(Node node);

  int getChildrenNumber();

  Node[] getChildren();

  boolean isLeaf();

  Data getData();

  void setData(Data data);

  void addChild(Node node);

  void removeChild(Node node);
}
