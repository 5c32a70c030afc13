/*
 * Fixed set of six shared categories, each with a unique id, a display label stored in i18NCode
 * and an order number from 1 to 6. getName and getI18nCode return the same label, and equals
 * compares ids only.
 */
package com.raltalin.jpm.common.gwt.role;

import java.io.Serializable;

/**
 * RightCategory - a class that represents a right category
 */
public class RightCategory implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public static final RightCategory admin = new RightCategory("admin", "Administrative",1);
	public static final RightCategory general = new RightCategory("general", "General", 2);
	public static final RightCategory projectManager = new RightCategory("pm","Projects where user is assigned as PM", 3);
	public static final RightCategory interested = new RightCategory("interested","Project where user is interested", 4);
	public static final RightCategory others = new RightCategory("others", "Other projects", 5);
	public static final RightCategory resource = new RightCategory("resource", "Tasks where user is assigned as resource", 6);
	
	private Integer orderNumber;
	private String id;   			// id,  unique
	private String i18NCode; 		// internationalization code
	
	public String getId() {
		return id;
	}

	/**
	 * Required no-arg constructor.
	 */
	public RightCategory() {}
	
	public RightCategory(String id, String i18NCode, int orderNumber) {
		this.id = id;
		this.i18NCode = i18NCode;
		this.orderNumber = orderNumber;
	}
	
	public Integer getOrderNumber() {
		return orderNumber;
	}
	
	public String getName() {
		return i18NCode;
	}

	public String getI18nCode() {
		return i18NCode;
	}

	public boolean equals(Object object) {
		return ((RightCategory)object).getId().equals(this.getId()); 
	}

	/**
	 * Compares the argument's order number against this one's, so higher numbers rank first:
	 * general.compareTo(others) is 5 against 2, a positive result.
	 */
	public int compareTo(Object category) {
		return ((RightCategory)category).getOrderNumber().compareTo(this.getOrderNumber());
	}
}
