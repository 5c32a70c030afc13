/*
 * Orders allocation units by ascending endDate, returning -1, 1 or 0, so units with equal end
 * dates tie.
 */
package com.raltalin.jpm.core;

import java.util.Comparator;

class EndDateComparator implements Comparator<AllocationUnit> {

	@Override
	public int compare(AllocationUnit arg0, AllocationUnit arg1) {
		if( arg0.endDate <  arg1.endDate	) {
			return -1;
	  	} else {
	  		if (arg0.endDate >  arg1.endDate) {
	  			return 1;
	  		} else {
	  			return 0;
	  		}
	  	}
	}

}
