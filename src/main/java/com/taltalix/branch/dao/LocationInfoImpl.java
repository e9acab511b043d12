/*
 * Immutable pair of a location code and its display name. Equality compares both fields against
 * any LocationInfo, while the hash uses only the code, so equal objects always hash alike and two
 * entries with the same code but different names share a hash yet stay unequal.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.LocationInfo;

import java.io.Serializable;

/**
 * A location code with its display name, as listed in a property summary.
 */
public class LocationInfoImpl implements LocationInfo, Serializable
{
    private static final long serialVersionUID = 1L;

    private String code;
    private String name;

    public LocationInfoImpl(String code, String name)
    {
        this.code = code;
        this.name = name;
    }

    public String getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof LocationInfo))
            return false;
        LocationInfo that = (LocationInfo) o;
        return (code == null ? that.getCode() == null : code.equals(that.getCode()))
            && (name == null ? that.getName() == null : name.equals(that.getName()));
    }

    @Override
    public int hashCode()
    {
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public String toString()
    {
        // For code "main" and name "Main Library" this gives "main (Main Library)"; a null part
        // prints as "null".
        return code + " (" + name + ")";
    }
}
