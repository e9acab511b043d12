package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of WebReport XML element object, under parenet <code>webreport</code>
 */
public interface WebRpt {

    /**
     * .............................................................
     * WebReport Getters/Setters
     * .............................................................
     */

    /**
     * Get theWeb Report's id
     *
     * @return String
     */
    String getId();


    /**
     * Get htcirc host
     *
     * @return String
     */
    String getHtcircHost();


    /**
     * Set htcirc host
     *
     * @param host
     */
    void setHtcircHost(String host);


    /**
     * Get htcirc port
     *
     * @return String
     */
    String getHtcircPort();

    /**
     * Set htcirc port
     *
     * @param port String
     */
    void setHtcircPort(String port);


    /**
     * Get OLinkWeb  host
     *
     * @return String
     */
    String getOlinkwebHost();

    /**
     * Set OLinkWeb host
     *
     * @param host String
     */
    void setOlinkwebHost(String host);


    /**
     * Get OLinkWeb  port
     *
     * @return String
     */
    String getOlinkwebPort();

    /**
     * Set OLinkWeb port
     *
     * @param port String
     */
    void setOlinkwebPort(String port);


    /**
     * Get max file number
     *
     * @return String
     */
    String getMaxFileNumber();

    /**
     * Set the max file number
     *
     * @param maxFileNumber String
     */
    void setMaxFileNumber(String maxFileNumber);


}
