/*
 * Mutable bean for one stored location-property row, identified by a numeric id once stored.
 * equals and hashCode depend only on the type code and the location code, read through the getters
 * of both objects, so the id and the stored value never affect identity and any
 * LocationPropertyValue with the same pair of codes compares equal. Changing the type or location
 * while the object sits in a hash-based collection changes its hash.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.Location;
import com.taltalix.branch.LocationPropertyType;
import com.taltalix.branch.LocationPropertyValue;

import java.io.Serializable;

/**
 * One location's value for one property type (stored row of a location property). A value made
 * for a location starts as the type's default value.
 */
public class LocationPropertyValueImpl implements LocationPropertyValue, Serializable
{
    private static final long serialVersionUID = 1L;

    private Long id;
    private LocationPropertyType locationPropertyType;
    private Location location;
    private String value;

    /**
     * Leaves every field null, so the bean can be filled through its setters.
     */
    public LocationPropertyValueImpl()
    {
    }

    public LocationPropertyValueImpl(LocationPropertyType locationPropertyType, Location location)
    {
        this.locationPropertyType = locationPropertyType;
        this.location = location;
        // A null type gives a null value rather than failing.
        this.value = locationPropertyType != null ? locationPropertyType.getDefaultValue() : null;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public LocationPropertyType getLocationPropertyType()
    {
        return locationPropertyType;
    }

    public void setLocationPropertyType(LocationPropertyType locationPropertyType)
    {
        this.locationPropertyType = locationPropertyType;
    }

    public Location getLocation()
    {
        return location;
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /** Two values are the same row when they have the same type and location codes. */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof LocationPropertyValue))
            return false;
        LocationPropertyValue that = (LocationPropertyValue) o;
        return sameCode(typeCode(this), typeCode(that)) && sameCode(locationCode(this), locationCode(that));
    }

    @Override
    public int hashCode()
    {
        String t = typeCode(this);
        String l = locationCode(this);
        // Combines the codes as typeHash * 31 + locationHash, with 0 for a missing code; with both
        // codes null the hash is 0.
        return (t == null ? 0 : t.hashCode()) * 31 + (l == null ? 0 : l.hashCode());
    }

    private static String typeCode(LocationPropertyValue v)
    {
        return v.getLocationPropertyType() != null ? v.getLocationPropertyType().getCode() : null;
    }

    private static String locationCode(LocationPropertyValue v)
    {
        return v.getLocation() != null ? v.getLocation().getCode() : null;
    }

    /**
     * Two missing codes count as the same, so two values with neither type nor location are equal.
     */
    private static boolean sameCode(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
