/*
 * Callbacks for company-level changes, each receiving a CompanyEvent whose filled fields depend on
 * the kind of change; CompanyAdapter supplies empty versions of all of them.
 */
package com.raltalin.jpm.core.event;

import java.util.EventListener;

public interface CompanyListener extends EventListener {

    void companyChanged (CompanyEvent event);

    void companyDataChanged (CompanyEvent event);

    void currentProjectChanged (CompanyEvent event);

    void resourceAdded (CompanyEvent event);

    void resourceRemoved (CompanyEvent event);

    void resourceMoved (CompanyEvent event);

    void clientAdded (CompanyEvent event);

    void clientRemoved (CompanyEvent event);

    void clientMoved (CompanyEvent event);

    void calendarAdded (CompanyEvent event);

    void calendarRemoved (CompanyEvent event);

    void calendarChanged (CompanyEvent event);
}
