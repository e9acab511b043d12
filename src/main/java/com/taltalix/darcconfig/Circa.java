package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of Circa XML element object.
 */
public interface Circa {

    /**
     * .............................................................
     * Circa Getters/Setters
     * .............................................................
     */

    /**
     * Get the Circa id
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
     * @param wxHost Wx IP address or FQDN string.
     */
    void setWxHost(String wxHost);

    /**
     * Get the Wx port
     *
     * @return String
     */
    String getWxPort();

    /**
     * Set the Wx port
     *
     * @param wxPort Wx port string.
     */
    void setWxPort(String wxPort);

    /**
     * Get the Ix host
     *
     * @return String
     */
    String getIxHost();

    /**
     * Set the Ix host
     *
     * @param ixHost Ix host IP address or FQDN string.
     */
    void setIxHost(String ixHost);

    /**
     * Get the Ix port
     *
     * @return String
     */
    String getIxPort();

    /**
     * Set the Ix port
     *
     * @param ixPort Ix port string.
     */
    void setIxPort(String ixPort);

    /**
     * Get the Selfcheck host
     *
     * @return String
     */
    String getSelfcheckHost();

    /**
     * Set the Selfcheck host
     *
     * @param selfcheckHost Selfcheck host IP address or FQDN string.
     */
    void setSelfcheckHost(String selfcheckHost);

    /**
     * Get the Selfcheck port
     *
     * @return String
     */
    String getSelfcheckPort();

    /**
     * Set the Selfcheck port
     *
     * @param selfcheckPort Selfcheck port string.
     */
    void setSelfcheckPort(String selfcheckPort);
}
