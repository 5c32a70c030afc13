/*
 * Declares a company-bound source of new long ids, reserving Long.MIN_VALUE as the invalid id.
 */
package com.raltalin.jpm.common.IDsGenerator;

import com.raltalin.jpm.core.Company;

public interface IDGeneratorInterface {
    long getNewId();
    void setCompany(Company company);
    static final long INVALID_ID = Long.MIN_VALUE;
}
