package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of Sierra Mobile PAC XML element object.
 */
public interface AirPAC {

    /**
     * .............................................................
     * AirPAC Getters/Setters
     * .............................................................
     */

    /**
     * Get airpac element id
     *
     * @return String
     */
    String getId();

    /**
     * Get the Wx host
     *
     * @return String
     */
    String getWxHost();

    /**
     * Set the Wx host
     *
     * @param host Wx host IP address or FQDN string
     */
    void setWxHost(String host);

    /**
     * Get the Wx port
     *
     * @return String
     */
    String getWxPort();

    /**
     * Set the Wx port
     *
     * @param port Wx port string
     */
    void setWxPort(String port);

    /**
     * Get the Px host
     *
     * @return String
     */
    String getPxHost();

    /**
     * Set the Px host
     *
     * @param host Px host IP address or FQDN string.
     */
    void setPxHost(String host);

    /**
     * Get the Px port
     *
     * @return String
     */
    String getPxPort();

    /**
     * Set the Px port
     *
     * @param port Px port string.
     */
    void setPxPort(String port);
}
