/*
 * Gives every CompanyListener callback an empty body, so a subclass overrides only the
 * notifications it needs and silently ignores the rest. Adding a method to CompanyListener needs a
 * matching empty method here for this class to compile.
 */
package com.raltalin.jpm.core.event;

public class CompanyAdapter implements CompanyListener {

  @Override
  public void calendarAdded(CompanyEvent event) {
  }

  @Override
  public void calendarRemoved(CompanyEvent event) {
  }

  @Override
  public void companyChanged(CompanyEvent event) {
  }

  @Override
  public void currentProjectChanged(CompanyEvent event) {
  }

  @Override
  public void clientAdded(CompanyEvent event) {
  }

  @Override
  public void clientRemoved(CompanyEvent event) {
  }

  @Override
  public void resourceAdded(CompanyEvent event) {
  }

  @Override
  public void resourceRemoved(CompanyEvent event) {
  }

  @Override
  public void resourceMoved(CompanyEvent event) {
  }

}
