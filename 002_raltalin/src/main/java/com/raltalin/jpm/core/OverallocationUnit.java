/*
 * Exposes the units value held by AllocationUnit for reading and writing, and makes the subclass
 * serializable.
 */
package com.raltalin.jpm.core;

import java.io.Serializable;

class OverallocationUnit extends AllocationUnit implements Serializable
{
   private static final long serialVersionUID = 1L;

   public double getUnits() {
      return units;
   }

   public void setUnits(double units) {
      this.units = units;
   }
}
