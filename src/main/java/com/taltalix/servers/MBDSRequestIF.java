/*
 * Adds XML rendering and a reference ID to the request contract.
 */
package com.taltalix.servers;

public interface MBDSRequestIF extends DSRequestIF {

    public String toXML();
    public java.lang.String getReferenceID();

}
