/*
 * Orders allocation units by ascending startDate: -1 if the first starts earlier, 1 if later, 0 on
 * equal dates.
 */
package com.raltalin.jpm.core;

import java.util.Comparator;

class StartDateComparator implements Comparator<AllocationUnit> {

	@Override
	public int compare(AllocationUnit arg0, AllocationUnit arg1) {
		if( arg0.startDate <  arg1.startDate	) {
			return -1;
	  	} else {
	  		if (arg0.startDate >  arg1.startDate) {
	  			return 1;
	  		} else {
	  			return 0;
	  		}
	  	}
	}
}
