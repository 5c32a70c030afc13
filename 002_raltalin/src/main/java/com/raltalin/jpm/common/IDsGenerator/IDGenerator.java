/*
 * Contract for a source of new long ids, tied to a company.
 */
package com.raltalin.jpm.common.IDsGenerator;

import com.raltalin.jpm.core.Company;

public interface IDGenerator {
    long getNewId();

    void setCompany(Company c);

    final long INVALID_ID = Long.MIN_VALUE;
}
