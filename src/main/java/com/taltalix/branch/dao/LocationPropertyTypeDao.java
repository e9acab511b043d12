package com.taltalix.branch.dao;

import com.taltalix.branch.LocationInfo;
import com.taltalix.branch.LocationPropertyType;

import java.util.List;

/**
 * Data access for location property types and their attachment to locations.
 * updateLocationProperty attaches the property when enabled is true and detaches it otherwise. The
 * assigned and unassigned queries both select by a type string and a location code.
 * findLocationPropertyTypeByCode returns null when no type matches.
 */
public interface LocationPropertyTypeDao
{
    /**
     * Get all the locationPropertyTypes.
     *
     * @return A List<LocationPropertyTypeImpl> containing all the location property types
     */
    public List<LocationPropertyTypeImpl> getAllLocationPropertyTypes();

    /**
     * Attach/Detach the property type with the specified locationCode.
     *
     * @param locationCode
     *          The location code with which the property type is to be attached/detached
     * @param propertyCode
     *          The property code which is to be attached/detached
     * @param enabled
     *          The status, if true then attach else detach the property type with the locationCode
     *
     * @return The status whether the attach/detach operation was successful or not
     */
    public boolean updateLocationProperty(String locationCode, String propertyCode, Boolean enabled);

    /**
     * Get all the assigned location properties.
     *
     * @return A list containing all the assigned location properties.
     */
    public List<LocationInfo> getAssignedLocationProperties(String type, String locationCode);

    /**
     * Get all the unassigned location properties.
     *
     * @return A list containing all the unassigned location properties.
     */
    public List<LocationInfo> getUnassignedLocationProperties(String type, String locationCode);

    /**
     * Gets the location property type associated with the specified code.
     *
     * @param propertyCode
     *            The code that uniquely identifies the location property type
     * @return The location property type instance, or null if none is found
     */
    public LocationPropertyType findLocationPropertyTypeByCode(String propertyCode);
}
