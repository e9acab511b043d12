package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of ContextParam XML element object, under parent <code>contextparams</code>
 */
public interface ContextParam {

    /**
     * .............................................................
     * ContextParam Getters/Setters
     * .............................................................
     */


    /**
     * Get the context param name attribute
     *
     * @return String
     */
    String getName();

    /**
     * Get the context param value attribute
     *
     * @return String
     */
    String getValue();
}
