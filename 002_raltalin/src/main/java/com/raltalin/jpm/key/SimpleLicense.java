package com.raltalin.jpm.key;

import java.util.Date;

/**
 * Simple license holding only a user
 */
public class SimpleLicense implements License
{
    /** user name (this is the company name) */
    private String user;

    /** setters */
    public void setUser(String u)
    {
        this.user = u;
    }

    /** getters */
    public String getUser()
    {
        return this.user;
    }

    public String getProductId()
    {
        return "";
    }

    public String getPurchaseDate()
    {
        return "";
    }

    public Date getPurchaseDateAsDate()
    {
        // Each call builds a new Date set to the current time, so two calls can return different
        // instants.
        return new Date();
    }

    public int getMajorVersionNumber()
    {
        return 0;
    }

    /**
     * Version limits are always zero here, whatever user is set.
     */
    public int getMaxMajorVersionNumberAllowedToBeUsed()
    {
        return 0;
    }
    
    public String getQuantity()
    {
        return "0";
    }

    /**
     * Public constructor
     */
    public SimpleLicense()
    {

    }
}
