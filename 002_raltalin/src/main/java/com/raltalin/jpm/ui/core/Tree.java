/*
 * Contract for a tree reached through a single, replaceable root Node.
 */
package com.raltalin.jpm.ui.core;

public interface Tree {
  Node getRoot();

  void setRoot(Node root);
}
