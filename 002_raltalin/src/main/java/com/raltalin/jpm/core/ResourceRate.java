/*
 * Holds a named rate with a standard and an overtime price, plus a plain id and a unique id.
 * Setting the name or either price notifies the registered RateListeners and then the owning
 * Resource. Cloning copies these values but leaves out the listeners and the owner, and either
 * keeps the unique id or takes a new one from an IDGenerator.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.core.event.RateEvent;
import com.raltalin.jpm.core.event.RateListener;
import com.raltalin.util.EventListenerList;

import java.io.Serializable;
import java.util.EventListener;

public class ResourceRate implements Serializable, Cloneable, UniqueId
{
    private static final long serialVersionUID = 1;

    /**
     * The resourceRate id
     */
    private long id;
    
    /**
     * The rate name
     */
    private String name;
    
    /**
     * The standard rate price
     */
    private double standardRate;
    
    /**
     * The overtime rate price
     */
    private double overtimeRate;
    
    /**
     * The owner instance
     */
    private Resource owner;

    /**
     * A list of rate listeners.
     */
    private EventListenerList listeners;

    /**
     * The rate unique id
     */
    private long uniqueId;
    
    /**
     * Sets id to 1, the name to empty and both prices to zero. setUniqueId fires no event, so
     * building a rate never notifies anyone.
     */
    public ResourceRate(long rateUniqueId)
    {
        this.setUniqueId(rateUniqueId);

        this.listeners = new EventListenerList();

        this.id = 1;
        this.name = "";
        this.standardRate = 0;
        this.overtimeRate = 0;
    }

    /**
     * Calls the single-id constructor first, so the listener list and defaults are ready before
     * the given name and prices replace them.
     */
    public ResourceRate(long uniqueId, String name, double stdRate, double ovtRate)
    {
        this(uniqueId);

        this.name = name;
        this.standardRate = stdRate;
        this.overtimeRate = ovtRate;
    }
    
    public double getStandardRate()
    {
        return this.standardRate;
    }

    public void setStandardRate(double standardRate)
    {
        this.standardRate = standardRate;
        
        this.fireDataChanged();
    }
    
    public double getOvertimeRate()
    {
        return this.overtimeRate;
    }

    public void setOvertimeRate(double overtimeRate)
    {
        this.overtimeRate = overtimeRate;
        
        this.fireDataChanged();
    }
    
    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
        
        this.fireDataChanged();
    }
    
    
    /**
     * Does nothing while no owner is set, as on a new clone, so changes then reach only the rate's
     * own listeners.
     */
    private void fireRateChanged()
    {
        if (this.owner != null) this.owner.fireDataChanged();
    }
    
    /**
     * notify that the rate has been modified
     */
    public void fireDataChanged()
    {
        // Listeners receive an event whose source is this rate, and only after all of them have
        // run is the owner told.
        RateEvent event = new RateEvent(this);
        EventListener[] list = this.listeners.getListeners(RateListener.class);
        for (int i = 0, length = list.length; i < length; i++)
            ((RateListener) list[i]).dataChanged(event);
        
        this.fireRateChanged();
    }
    
    /**
     * Registers RateListener to receive events.
     * @param listener The listener to register.
     */
    public void addRateListener( RateListener listener )
    {
        this.listeners.add(RateListener.class, listener);
    }
    
    /**
     * Removes RateListener from the listener list.
     * @param listener The listener to remove.
     */
    public void removeRateListener( RateListener listener )
    {
        this.listeners.remove(RateListener.class, listener);
    }
    
    /**
     * An overload taking arguments, not an override of Object.clone(). When generateNewUniqueId is
     * false the generator is never called, and the copy keeps the same unique id and id.
     */
    public Object clone(IDGenerator idGenerator, boolean generateNewUniqueId)
    {
        ResourceRate r = new ResourceRate(generateNewUniqueId ? idGenerator.getNewId() : this.uniqueId);
        
        // do not clone listeners
        r.listeners = new EventListenerList();

        r.name = this.name;
        r.id = this.id;
        r.standardRate = this.standardRate;
        r.overtimeRate = this.overtimeRate;
        // The copy starts detached, so the caller must call setOwner before its changes can reach
        // a resource.
        r.owner = null;

        return r;
    }
    
    /** Returns the rate name. */
    public String toString()
    {
        return this.name;
    }

    public Resource getOwner()
    {
        return this.owner;
    }

    /**
     * Fires no event; it only changes where later notifications go.
     */
    public void setOwner(Resource owner)
    {
        this.owner = owner;
    }

    public long getId()
    {
        return id;
    }

    /**
     * Neither this setter nor setUniqueId notifies listeners or the owner.
     */
    public void setId(long id)
    {
        this.id = id;
    }

    public void setUniqueId(long uniqueId)
    {
        this.uniqueId = uniqueId;
    }

    public long getUniqueId()
    {
        return uniqueId;
    }
}
