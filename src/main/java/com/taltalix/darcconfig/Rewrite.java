package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of Rewrite XML element object, under parent `rewrite`
 */
public interface Rewrite {

    /**
     * .............................................................
     * Rewrite Getters/Setters
     * .............................................................
     */

    /**
     * Get the id
     *
     * @return String
     */
    String getId();

    /**
     * Get the `urlin`
     *
     * @return String
     */
    String getUrlin();

    /**
     * Set the `urlin`
     *
     * @param urlin string
     */
    void setUrlin(String urlin);

    /**
     * Get the `urlout` attribute
     *
     * @return String
     */
    String getUrlout();

    /**
     * Set the `urlout` attribute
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
     * Get the HTTP port
     *
     * @return
     */
    String getHttpPort();

    /**
     * Set the HTTP port
     *
     * @param port
     */
    void setHttpPort(String port);

    /**
     * Get the HTTPS port
     *
     * @return
     */
    String getHttpsPort();


    /**
     * Set the HTTPS port
     *
     * @param port
     */
     void setHttpsPort(String port);

     /**
      * Sets the proxy protocol for the plain side. It pairs with getProxyProtocol, as the HTTP
      * port pairs with the HTTPS port.
      */
     void setProxyProtocol(String proxyProtocol);
     String getProxyProtocol();

     /**
      * Sets the proxy protocol for the secure side, kept apart from the plain-side value above.
      */
     void setProxySecureProtocol(String sproxyProtocol);
     String getProxySecureProtocol();


}
