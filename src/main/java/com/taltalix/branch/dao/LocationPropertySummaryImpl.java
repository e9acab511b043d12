/*
 * Holds one property type's code and name with the list of locations that have that property. The
 * list is kept as passed, not copied, so later changes the caller makes to it show through
 * getLocations and toString.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.LocationInfo;
import com.taltalix.branch.LocationPropertySummary;

import java.io.Serializable;
import java.util.List;

/**
 * The locations that have a property type, with the type's code and name.
 */
public class LocationPropertySummaryImpl implements LocationPropertySummary, Serializable
{
    private static final long serialVersionUID = 1L;

    private String propertyTypeCode;
    private String propertyTypeName;
    private List<LocationInfo> locations;

    public LocationPropertySummaryImpl(String propertyTypeCode, String propertyTypeName,
        List<LocationInfo> locations)
    {
        this.propertyTypeCode = propertyTypeCode;
        this.propertyTypeName = propertyTypeName;
        this.locations = locations;
    }

    public String getPropertyTypeCode()
    {
        return propertyTypeCode;
    }

    public String getPropertyTypeName()
    {
        return propertyTypeName;
    }

    public List<LocationInfo> getLocations()
    {
        return locations;
    }

    @Override
    public String toString()
    {
        // The list prints through its own toString, giving for example "code (name): [a (Name A),
        // b (Name B)]" when its entries are LocationInfoImpl values.
        return propertyTypeCode + " (" + propertyTypeName + "): " + locations;
    }
}
