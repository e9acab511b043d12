/*
 * Location entry of a LocatableRecord, holding a location code and a copy count; the setters
 * return the entry itself, typed by the caller, for chaining.
 */
package com.taltalix.record2;

public interface LocationField<P extends LocatableRecord<?>> {

    public String getLocationCode();

    public <E extends LocationField<P>> E setLocationCode( String value );

    

    public int getCopies();

    public <E extends LocationField<P>> E setCopies( int value );


    
    public <W extends LocationField<?>> void copyFields( W holding );

}
