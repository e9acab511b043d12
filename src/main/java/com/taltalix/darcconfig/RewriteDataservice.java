package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of RewriteDataservice XML element object, under parent `rewriteDataservice`
 */
public interface RewriteDataservice {

    /**
     * .............................................................
     * RewriteDataservice Getters/Setters
     * .............................................................
     */

    /**
     * Get the ID
     *
     * @return String
     */
    String getId();

    /**
     * Get the `urlin_prefix` atribute
     *
     * @return String
     */
    String getUrlinPrefix();

    /**
     * Set the `urlin_prefix` attribute
     *
     * @param urlin string
     */
    void setUrlinPrefix(String urlin);

    /**
     * Get the `urlout_prefix` attribute
     *
     * @return String
     */
    String getUrloutPrefix();

    /**
     * Set the `urlout_prefix` attribute
     *
     * @param urlout String
     */
    void setUrloutPrefix(String urlout);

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
     * Get the `http_port` attribe.
     *
     * @return
     */
    String getHttpPort();

    /**
     * Set the `http_port` attribute
     *
     * @param port
     */
    void setHttpPort(String port);

    /**
     * Get the `https_port`
     *
     * @return
     */
    String getHttpsPort();


    /**
     * Set the `https_port`
     *
     * @param port
     */
     void setHttpsPort(String port);


}
