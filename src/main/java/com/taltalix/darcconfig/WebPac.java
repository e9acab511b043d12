package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of WebPac XML element object, under parent <code>webpac</code>.
 */
public interface WebPac {

    /**
     * .............................................................
     * Webpac Getters/Setters
     * .............................................................
     */

    /**
     * Get the id
     *
     * @return String
     */
    String getId();

    /**
     * Get the host
     *
     * @return String
     */
    String getHost();

    /**
     * Set the host
     *
     * @param host string
     */
    void setHost(String host);

    /**
     * Get the port
     *
     * @return String
     */
    String getPort();

    /**
     * Set the port
     *
     * @param port string
     */
    void setPort(String port);

    /**
     * Get the secure port
     *
     * @return String
     */
    String getSecurePort();

    /**
     * Set the secure port
     */
    void setSecurePort(String securePort);
}
