package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of Redirect XML element object, under parent <code>redirect</code>
 */
public interface Redirect {

    /**
     * .............................................................
     * Redirect Getters/Setters
     * .............................................................
     */

    /**
     * Get the Redirect id
     *
     * @return String
     */
    String getId();

    /**
     * Get the redirect URL
     *
     * @return String
     */
    String getUrlin();

    /**
     * Set the redirect URL
     *
     * @param urlin string
     */
    void setUrlin(String urlin);

    /**
     * Get the redirect url "out"
     *
     * @return String
     */
    String getUrlout();

    /**
     * Set the redirect url out
     *
     * @param urlout String
     */
    void setUrlout(String urlout);

    /**
     * Get the host
     *
     * @return String
     */
    String getHost();

    /**
     * Set the host
     *
     * @param host
     */
    void setHost(String host);

    /**
     * Get the port
     *
     * @return
     */
    String getHttpPort();

    /**
     * Set the port
     *
     * @param port
     */
    void setHttpPort(String port);

    /**
     * Get the secure port
     *
     * @return
     */
    String getHttpsPort();


    /**
     * Set the secure port
     *
     * @param port
     */
     void setHttpsPort(String port);


}
