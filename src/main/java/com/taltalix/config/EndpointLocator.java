package com.taltalix.config;

/** 
 * Locates endpoints for the requested dimensions. 
 */
public interface EndpointLocator {
    /** Checks to see if the endpoint locator is available. */
    boolean checkAvailable();

    /** Creates a supplier for the given key. (The returned supplier may or may not forward to the original locator.) */
    EndpointSupplier endpointSupplierFor(EndpointKey key);
}
