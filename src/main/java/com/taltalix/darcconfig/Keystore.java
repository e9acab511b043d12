package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of KeyStore XML element object, under parent <code>keystores</code>.
 */
public interface Keystore {

    /**
     * .............................................................
     * Keystore Getters/Setters
     * .............................................................
     */

    /**
     * Get Keystore id
     *
     * @return String
     */
    String getId();

    /**
     * Get Keystore location attribute
     *
     * @return String
     */
    String getLocation();

    /**
     * Set Keystore location attribute
     *
     * @param location String
     */
    void setLocation(String location);

}
