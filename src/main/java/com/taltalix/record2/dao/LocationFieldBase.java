/*
 * Holds the copy count and location code shared by location fields, together with the owning
 * record and a display order that LocatableRecordBase sets to the field's list position. Equality
 * and hash depend only on copies, location code and parent, not on id or display order.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.LocatableRecord;
import com.taltalix.record2.LocationField;

abstract class LocationFieldBase<P extends LocatableRecord<?>> implements LocationField<P>
{
    private long id;
    private int displayOrder;
    private P parent;
    private String locationCode = "";
    private int copies = 0;
    
    
    protected LocationFieldBase()
    {
    }
    
    protected LocationFieldBase(P parent)
    {
        this.parent = parent;
    }
    
    
    protected void setDisplayOrder(int pos)
    {
        this.displayOrder = pos;
    }
    
    /**
     * Only copies and location code are taken from src; parent, id and display order stay as they
     * are.
     */
    public <W extends LocationField<?>> void copyFields(W src)
    {
        setCopies(src.getCopies());
        setLocationCode(src.getLocationCode());
    }
    
    public int getCopies()
    {
        return this.copies;
    }
    
    public String getLocationCode()
    {
        return this.locationCode;
    }
    
    public LocationField<P> setCopies(int copies)
    {
        this.copies = copies;
        return this;
    }
    
    public LocationField<P> setLocationCode(String locationCode)
    {
        // The code is stored as returned by RecordImpl.rtrim, and that stored form is what equals
        // compares.
        this.locationCode = RecordImpl.rtrim(locationCode);

        return this;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (obj instanceof LocationFieldBase<?>)
        {
            LocationFieldBase<?> other = (LocationFieldBase<?>)obj;

            return (copies == other.copies &&
                locationCode.equals(other.locationCode) &&
                parent.equals(other.parent));
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals, so equal fields hash alike.
        return 41 * copies + 89 * locationCode.hashCode() + parent.hashCode() * 101;
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer(75);

        buf.append(getClass().getName());
        buf.append('[');
        buf.append(copies);
        buf.append('|');
        buf.append(locationCode);
        buf.append(']');

        return buf.toString();
    }
}
