package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of MilSH XML element object, under parent <code>comsh</code>.
 */
public interface Milsh {

    /**
     * .............................................................
     * MilSH Getters/Setters
     * .............................................................
     */

    /**
     * Get the milsh id
     *
     * @return String
     */

    String getId();


    /**
     * Set the milsh id
     *
     * @param id
     */
    void setId(String id);


    /**
     * Get Comsh port
     *
     * @return String
     */

    String getPort();

    /**
     * Set Comsh port
     *
     * @param port
     */
    void setPort(String port);

    /**
     * Get Comsh host
     *
     * @return String
     */

    String getHost();

    /**
     * Set Comsh host
     *
     * @param host
     */
    void setHost(String host);

}
