/*
 * Keeps an ordered list of location fields for a record, plus an optional allocation rule
 * character. Each mutation keeps every LocationFieldBase entry's display order equal to its list
 * index. Reads through getLocationCount and getLocationAt first purge null entries and renumber
 * the rest. Updating a position copies fields into the existing object instead of swapping it, and
 * replaceAllLocations uses that to trim or extend the list to match a new one.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.LocatableRecord;
import com.taltalix.record2.LocationField;
import com.taltalix.record2.RecordId;

import java.util.ArrayList;
import java.util.List;

public abstract class LocatableRecordBase<C extends LocationField<?>> extends RecordImpl
        implements LocatableRecord<C>
{
    private List<C> locationList = new ArrayList<C>();
    private Character allocationRule = null;
    
    protected LocatableRecordBase()
    {
    }

    protected LocatableRecordBase(RecordId recId)
    {
        super(recId);
    }

    public Character getAllocationRule()
    {
        return allocationRule;
    }

    public void setAllocationRule(Character allocationRule)
    {
        this.allocationRule = allocationRule;
    }
    
    public int getLocationCount()
    {
        removeNulls();
        return locationList.size();
    }
    
    public C getLocationAt(int index)
    {
        removeNulls();
        return this.locationList.get(index);
    }
    
    private void removeNulls()
    {
        boolean needsReordering = false;
        // Walks from the end so a removal does not shift indices still to be visited; e.g. [A,
        // null, B] becomes [A, B] and B is renumbered from 2 to 1.
        for (int i=locationList.size()-1; i>=0; i--)
        {
            if (locationList.get(i) == null)
            {
                locationList.remove(i);
                needsReordering = true;
            }
        }
        if (needsReordering)
        {
            for (int i=0; i < locationList.size(); i++)
            {
                setDisplayOrder(i,locationList.get(i));
            }
        }
    }
    
    public C addLocation(C newLocation)
    {
        if (newLocation == null)
        {
            throw new NullPointerException(this + " does not support null locations");
        }
        setDisplayOrder(locationList.size(), newLocation);
        locationList.add(newLocation);
        return newLocation;
    }
    
    public void setLocationAt(int index, C newLocation)
    {
        if (newLocation == null)
        {
            throw new NullPointerException();
        }
        setDisplayOrder(index, newLocation);
        locationList.set(index, newLocation);
    }

    public void addOrUpdateLocationAt(int index, C newLocation)
    {
        if (newLocation == null)
        {
            throw new NullPointerException(this + " does not support null locations");
        }
        // An index equal to the size appends; a larger index reaches getLocationAt and fails with
        // the list's IndexOutOfBoundsException.
        if (index == locationList.size())
        {
            addLocation(newLocation);
        }
        else
        {
            C currentLocation = getLocationAt(index);
            // The existing object stays in the list and takes the new copies and location code
            // through copyFields, so references to it remain valid.
            if (!currentLocation.equals(newLocation))
            {
                currentLocation.copyFields(newLocation);
            }
        }
    }

    
    public List<C> getLocationsCopy()
    {
        List<C> newList = new ArrayList<C>(locationList.size());
        for (C curC : locationList)
        {
            // Each entry is a fresh instance from newLocationInstance, so the returned list holds
            // separate objects from the stored ones.
            C newC = newLocationInstance();
            newC.copyFields(curC);
            newList.add(newC);
        }
        return newList;
    }

    
    public void replaceAllLocations(List<C> newLocationList)
    {
        if (newLocationList == null ||
            newLocationList.size() == 0)
        {
            locationList.clear();
            return;
        }
        // All entries are checked before anything changes, so a null leaves the current list
        // intact.
        for (C c: newLocationList)
        {
            if (c == null)
            {
                throw new NullPointerException(this + 
                    " does not support null locations");
            }
        }

        //
        // Overwrite the existing ones. Remove the unused ones.
        //
        int oldLen = this.locationList.size();
        int newLen = newLocationList.size();
        
        //
        // See if we can remove some. If yes, then do it.
        //
        while (newLen < oldLen)
        {
            this.locationList.remove(oldLen-1);
            oldLen--;
        }
 
        //
        // Now we can always update.
        //
        for (int i=0; i < newLen; i++)
        {
            this.addOrUpdateLocationAt(i, newLocationList.get(i));
        }
    }
    
    public C removeLocationAt(int index)
    {
        C removed = locationList.remove(index);
        // Only entries after the removed index move, so renumbering starts there; removing index 1
        // of [A, B, C] gives C display order 1.
        for (int i=index; i < locationList.size(); i++)
        {
            C curLocation = locationList.get(i);
            setDisplayOrder(i, curLocation);
        }
        return removed;
    }
    
    private void setDisplayOrder(int displayOrder, C location)
    {
        // Locations that are not LocationFieldBase carry no display order and are left unchanged.
        if (location instanceof LocationFieldBase<?>)
        {
            ((LocationFieldBase<?>)location).setDisplayOrder(displayOrder);
        }
    }
}
