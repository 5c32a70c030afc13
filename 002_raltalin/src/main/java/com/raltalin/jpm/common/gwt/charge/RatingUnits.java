package com.raltalin.jpm.common.gwt.charge;

import java.io.Serializable;

/**
 * The Data object that holds the Rating Units for each
 * different Account User Type.
 * 
 */

public class RatingUnits implements Serializable {
	
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 1L; 
	
	/**
	 * Rating Units of an "Administrator"
	 */
	private final double adminUnits;
	
	/**
	 * Rating Units of a "Resource" 
	 */
	private final double resUnits;
	
	
	/**
	 * Rating Units of a "Stakheolder" 
	 */
	private final double stkUnits;
	
	
	/**
	 * Rating Units of a "Project Manager" 
	 */
	private final double pmUnits;


	
	/**
	 * Constructor of the Data Object
	 */
	public RatingUnits(double adminUnits_, double resUnits_,double stkUnits_, double pmUnits_) {
		// Immutable once built: fields are final and there are no setters, so changing units means
		// building a new instance.
		super();
		this.adminUnits = adminUnits_;
		this.resUnits = resUnits_;
		this.stkUnits = stkUnits_;
		this.pmUnits = pmUnits_;
		return;
	}


	/*--------------------------------GETTERS (NOT SETTERS)----------------------------------------*/


	/**
	 * @return the adminUnits
	 */
	public double getAdminUnits() {
		return adminUnits;
	}


	/**
	 * @return the resUnits
	 */
	public double getResUnits() {
		return resUnits;
	}


	/**
	 * @return the stkUnits
	 */
	public double getStkUnits() {
		return stkUnits;
	}


	/**
	 * @return the pmUnits
	 */
	public double getPmUnits() {
		return pmUnits;
	}
}
