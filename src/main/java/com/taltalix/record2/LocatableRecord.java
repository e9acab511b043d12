package com.taltalix.record2;

import java.util.List;

/**
 * Interface for record types that have attached locations (e.g. Order
 * records).
 */
public interface LocatableRecord<C extends LocationField<?>> extends Record {

    /**
     * returns a new instance of the LocationField for this record type
     * 
     * @return a new LocationField instance
     */
    public C newLocationInstance();

    /**
     * Returns allocation rule character/flag, which determines how copies are
     * distributed among multiple locations.
     * 
     * 
     * @return the flag, or null if none set
     */
    public Character getAllocationRule();

    /**
     * Takes Character so null can be passed, the value the getter reports when no rule is set. The
     * rule decides how copies are split among this record's locations.
     */
    public void setAllocationRule( Character value );

    /**
     * @return the number of locations attached to this record
     */
    public int getLocationCount();

    /**
     * adds the given location to this record
     * 
     * @param loc
     *            a location field object
     */
    public C addLocation( C loc );

    /**
     * gets the LocationField object at the given position
     * 
     * @param pos
     *            a position between 0 and getLocationCount()
     * @return a LocationField object
     */
    public C getLocationAt( int pos );

    /**
     * sets the given object at the given position. if pos==getLocationCount(),
     * the LocationField is added
     */
    public void setLocationAt( int pos, C loc );

    /**
     * adds or updates the LocationField at the given position. if
     * pos==getLocationCount(), it is added
     */
    public void addOrUpdateLocationAt( int pos, C loc );

    /**
     * returns a copy of the list of all location fields associated with this
     * record
     * 
     * @return a list of LocationFields objects
     */
    public List<C> getLocationsCopy();

    /**
     * replaces the current list of LocationFields with the given List
     * 
     * @param locs
     *            a list of LocationFields objects
     */
    public void replaceAllLocations( List<C> locs );

    /** removes the location field at the given position */
    public C removeLocationAt( int pos );

}
