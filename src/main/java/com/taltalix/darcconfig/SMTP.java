package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of SMTP XML element object, under parent <code>smtps</code>.
 */
public interface SMTP {

    /**
     * .............................................................
     * SMTP Getters/Setters
     * .............................................................
     */

    /**
     * Get the smtp id
     *
     * @return String
     */
    String getId();

    /**
     * Get the smtp host
     *
     * @return String
     */
    String getHost();

    /**
     * Set the smtp host
     *
     * @param host string
     */
    void setHost(String host);

}
