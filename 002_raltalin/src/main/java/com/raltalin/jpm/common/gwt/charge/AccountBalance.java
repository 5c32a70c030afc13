package com.raltalin.jpm.common.gwt.charge;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents the variable part of Account information
 * 
 */

public class AccountBalance implements Comparable<AccountBalance> ,Serializable {
	
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 1L; 
	
	/**
	 * Operations that can lead to a balance modification of the Account
	 */
	public static final int INIT = 0;
	public static final int CHARGE = 10;
	public static final int CREDIT = 20;
	
	
		
	/**
	 * The UUID of this information
	 */
	protected String repositoryId;
	
	/**
	 * The Date of this Balance
	 */
	protected Date balanceDate;
	
		
	/**
	 * The Type of the latest charge/credit operation (if any was performed)
	 * @see INIT,CHARGE,CREDIT
	 */
	private int latestOperation=INIT;
	
	/**
	 * The monetary amount charged or credited to the Balance in the latest operation (if any was performed)
	 */
	private double amountChargedOrCredited=(double)0;
	
	
	/**
	 * The Time/Date of the latest update made to the balance
	 */
	protected Date lastUpdateTime;
	
	
	/**
	 * A comment explaining the operation
	 */
	protected String comment;
	
	/**
	 * Account remaining balance
	 */
	protected double balance;
	
	
	/**
	 * Account Balance left on the credit of the customer BEFORE latest change timestamp
	 */
	protected double previuosBalance;
	
	/**
	 * Default constructor
	 */
	public AccountBalance() {
		super();
	}
	
	/**
	 * Constructor for INIT operation
	 */
	public AccountBalance(double balance,String comment) {
		super();
		this.comment = comment;
		// Stamped with the construction time, which is what compareTo orders by; balanceDate is
		// left null.
		this.lastUpdateTime=new Date();
		this.balance=balance;
	}

	/**
	 * Copies the repository id and balance of the given object; its balance also becomes the previous balance
	 */
	public AccountBalance(AccountBalance accountBalance) {
		// Comment, latest operation and amount are not copied, so a new entry starts as INIT with
		// amount zero until creditAccount is called.
		this.repositoryId=accountBalance.repositoryId;
		this.lastUpdateTime=new Date();
		this.balance=accountBalance.balance;
		// The source's current balance becomes this entry's previous balance, so after
		// creditAccount the pair shows before and after, e.g. 100 then 100 + (-30) = 70.
		this.previuosBalance=accountBalance.balance;
	}
	
	/**
	 * Constructor for operations CHARGE, CREDIT, etc.
	 * Copies the repository id and balance from the old object, then sets the comment
	 */
	public AccountBalance(AccountBalance prevStatus,String comment) {
		this(prevStatus);
		this.comment=comment;
		
	}
	
	/**
	 * Implements the ordering method by sorting Balances by date
	 * 
	 */
	public int compareTo(AccountBalance accountBalance)
	{
		   // Orders by lastUpdateTime, which must be non-null on both sides; entries built with
		   // the default constructor have none until setLastUpdateTime is called.
		   if(lastUpdateTime.before(accountBalance.lastUpdateTime))
		         return -1;
		      else if(lastUpdateTime.after(accountBalance.lastUpdateTime))
		         return 1;
		      else
		          return 0;
	}



	/**
	 * Updates internal Class fields to update the Balance after a CHARGE or CREDIT operation
	 * 
	 */
	public void creditAccount(double amountChargedOrCredited) {
		// A negative amount lowers the balance; the sign alone picks the operation type.
		balance+=amountChargedOrCredited;
		this.amountChargedOrCredited=amountChargedOrCredited;
		// Zero is not positive, so a zero amount is recorded as CHARGE.
		if (amountChargedOrCredited>0)
			this.latestOperation=CREDIT;
		else 
			this.latestOperation=CHARGE;
		
		return;
	}
	
	/*--------------------------------------------------------------GETTERS/SETTERS------------------------------------- */

	/**
	 * @param repositoryId the repositoryId to set
	 */
	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	/**
	 * @return the repositoryId
	 */
	public String getRepositoryId() {
		return repositoryId;
	}



	/**
	 * @param balanceDate the balanceDate to set
	 */
	public void setBalanceDate(Date balanceDate) {
		this.balanceDate = balanceDate;
	}

	/**
	 * @return the balanceDate
	 */
	public Date getBalanceDate() {
		return balanceDate;
	}

	/**
	 * @return the latestOperation
	 */
	public int getLatestOperation() {
		return latestOperation;
	}

	/**
	 * @param latestOperation the latestOperation to set
	 */
	public void setLatestOperation(int latestOperation) {
		this.latestOperation = latestOperation;
	}


	/**
	 * @return the amountChargedOrCredited
	 */
	public double getAmountChargedOrCredited() {
		return amountChargedOrCredited;
	}

	/**
	 * @param amountChargedOrCredited the amountChargedOrCredited to set
	 */
	public void setAmountChargedOrCredited(double amountChargedOrCredited) {
		this.amountChargedOrCredited = amountChargedOrCredited;
	}

	/**
	 * @return the lastUpdateTime
	 */
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	
	/**
	 * @param lastUpdateTime the lastUpdateTime to set
	 */
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/** 
	 * @return the Current Account Balance
	 */
	public double getBalance() {
		return balance;
	}

	/**
	 * @param balance the accountBalance to set
	 */
	public void setBalance(double balance) {
		this.balance = balance;
	}

	/**
	 * @return the Previuos Account Balance
	 */
	public double getPreviuosBalance() {
		return previuosBalance;
	}

	/**
	 * @param previuosBalance the previuos accountBalance to set
	 */
	public void setPreviuosBalance(double previuosBalance) {
		this.previuosBalance = previuosBalance;
	}

}
