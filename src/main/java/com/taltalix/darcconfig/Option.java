package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of Option XML element object, element <code>option</code>
 */
public interface Option {

    /**
     * .............................................................
     * Option Getters/Setters
     * .............................................................
     */


    /**
     * Get the option key
     *
     * @return String
     */
    String getKey();
    /**
     * Get the option value
     *
     * @return String
     */
    String getValue();


}
