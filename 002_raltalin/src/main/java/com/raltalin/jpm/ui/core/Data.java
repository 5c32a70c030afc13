/*
 * Contract for a named item with short and long descriptions, each readable and replaceable.
 */
package com.raltalin.jpm.ui.core;

public interface Data {
  String getName();

  String getShortDescription();

  String getLongDescription();

  void setName(String name);

  void setShortDescription(String description);

  void setLongDescription(String description);
}
