package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of RewriteDesktop XML element object, under parent <code>rewritedesktop</code>
 */
public interface RewriteDesktop {

    /**
     * .............................................................
     * RewriteDesktop Getters/Setters
     * .............................................................
     */

    /**
     * Get the id
     *
     * @return String
     */
    String getId();

    /**
     * Get the urlin prefix
     *
     * @return String
     */
    String getUrlinPrefix();

    /**
     * Set the urlin prefix
     *
     * @param urlin string
     */
    void setUrlinPrefix(String urlin);

    /**
     * Get the urlout prefix
     *
     * @return String
     */
    String getUrloutPrefix();

    /**
     * Set the urlout prefix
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
     * get the host http port
     *
     * @return
     */
    String getHttpPort();

    /**
     * set the host http port
     *
     * @param port
     */
    void setHttpPort(String port);

    /**
     * Get the host https port
     *
     * @return
     */
    String getHttpsPort();


    /**
     * Set the host https port
     *
     * @param port
     */
     void setHttpsPort(String port);


}
