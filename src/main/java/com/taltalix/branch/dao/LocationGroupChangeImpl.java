package com.taltalix.branch.dao;

import com.taltalix.branch.LocationGroupChange;

import java.util.Date;

/**
 * Mutable record of one change to a location group: the group's port number, a free-text
 * description and the time the change was recorded.
 */
public class LocationGroupChangeImpl implements LocationGroupChange
{
    private Long id;
    private int portNumber;
    private String description;
    private Date changeTime;

    /**
     * Package-private no-argument constructor that leaves every field unset.
     */
    LocationGroupChangeImpl()
    {
    }

    /**
     * Stamps the change time with the current clock at construction.
     */
    public LocationGroupChangeImpl(Long id)
    {
        this.id = id;
        this.changeTime = new Date();
    }

    /**
     * Copies the change time, description and port number from the given change.
     */
    public LocationGroupChangeImpl(LocationGroupChange locationGroupChange)
    {
        this.id = id;
        changeTime = locationGroupChange.getChangeTime();
        description = locationGroupChange.getDescription();
        portNumber = locationGroupChange.getPortNumber();
    }

    /**
     * Leaves the id and change time null, so callers set the time separately if it is needed.
     */
    public LocationGroupChangeImpl(String description, int portNumber)
    {
        this.description = description;
        this.portNumber = portNumber;
    }

    /**
     * Returns the port number of this locationGroup
     * 
     * @return port number
     */
    public int getPortNumber()
    {
        return portNumber;
    }

    /**
     * Sets the port number of this locationGroup
     * 
     * @param portNumber
     *            The port number
     */
    public void setPortNumber(int portNumber)
    {
        this.portNumber = portNumber;
    }

    /**
     * Returns the description of this locationGroup change
     * 
     * @return description of the change
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the description of this locationGroup change
     * 
     * @param description
     *            The description of the change
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Returns the time at which this locationGroup was changed
     * 
     * @return time the change occurred
     */
    public Date getChangeTime()
    {
        return changeTime;
    }

    /**
     * Sets the time at which this locationGroup was changed
     * 
     * @param changeTime
     *            The Date (time) the change was recorded
     */
    public void setChangeTime(Date changeTime)
    {
        this.changeTime = changeTime;
    }
}
