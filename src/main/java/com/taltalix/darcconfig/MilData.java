package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of MilData XML element object, under parenet <code>mildatas</code>
 */
public interface MilData {

    /**
     * .............................................................
     * MilData Getters/Setters
     * .............................................................
     */

    /**
     * Get Millib database id
     *
     * @return String
     */
    String getId();

    /**
     * Get the host for Millib db config
     *
     * @return String
     */
    String getHost();

    /**
     * Set the host for millib db config
     *
     * @param host
     */
    void setHost(String host);

    /**
     * Get millib port
     *
     * @return String
     */

    String getPort();

    /**
     * Set millib port
     *
     * @param port
     */
    void setPort(String port);

    /**
     * Get secure port
     *
     * @return String
     */

    String getSecurePort();

    /**
     * Set secure port
     *
     * @param port
     */
    void setSecurePort(String port);

    /**
     * Remove secure port
     */
    void removeSecurePort();

    /**
     * Remove the MilData wwwoptions
     */

    void removeWwwoptions();
}
