/*
 * Implements every CompanyListener callback with an empty body, so a subclass can override only
 * the notifications it needs and ignore the rest.
 */
package com.raltalin.jpm.core.event;

public class CompanyAdapter implements CompanyListener {

	/**
	 * Adding a method to CompanyListener needs an empty override here as well, or this class stops
	 * compiling.
	 */
	@Override
	public void companyChanged(CompanyEvent event) {
	}

	@Override
	public void resourceAdded(CompanyEvent event) {
	}

	@Override
	public void resourceRemoved(CompanyEvent event) {
	}

	@Override
	public void calendarAdded(CompanyEvent event) {
	}

	@Override
	public void calendarRemoved(CompanyEvent event) {
	}

	@Override
	public void calendarChanged(CompanyEvent event) {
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
	public void clientMoved(CompanyEvent event) {
	}

	@Override
	public void resourceMoved(CompanyEvent event) {
	}

	@Override
	public void companyDataChanged(CompanyEvent event) {
	}

}
