/*
 * Callbacks for company-level changes: company data, the current project, resources added, removed
 * or moved, clients added or removed, and calendars added or removed. CompanyAdapter supplies
 * empty defaults.
 */
package com.raltalin.jpm.core.event;

import java.util.EventListener;

public interface CompanyListener extends EventListener {

  public void companyChanged(CompanyEvent event);

  public void currentProjectChanged(CompanyEvent event);

  public void resourceAdded(CompanyEvent event);

  public void resourceRemoved(CompanyEvent event);

  public void resourceMoved(CompanyEvent event);

  public void clientAdded(CompanyEvent event);

  public void clientRemoved(CompanyEvent event);

  public void calendarAdded(CompanyEvent event);

  public void calendarRemoved(CompanyEvent event);
}
