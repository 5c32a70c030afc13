package com.raltalin.jpm.core;

import java.io.Serializable;

/**
 * Allocation carrying a fractional amount of resource units.
 */
class ResourceUnit extends AllocationUnit implements Serializable {

	private double units;
	
	/**
	 * @return Returns the units.
	 */
	public double getUnits() {
		return units;
	}
	/**
	 * @param units The units to set.
	 */
	public void setUnits(double units) {
		this.units = units;
	}
}
