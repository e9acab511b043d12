/*
 * A Long-keyed entry holding one location code.
 */
package com.taltalix.iiiuser;

public interface IIIUserLocation {

    Long getId();
    String getLocationCode();
}
