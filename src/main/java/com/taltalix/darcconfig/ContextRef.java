package com.taltalix.darcconfig;

import java.util.List;

/**
 * <p>
 * Provides manipulation of ContextRef XML element object, under parent <code>contextrefs</code>
 */
public interface ContextRef {

    /**
     * .............................................................
     * ContextRef Getters/Setters
     * .............................................................
     */

    /**
     * Get context ref id
     *
     * @return String
     */
    String getId();

    /**
     * Get all context parameters
     *
     * @return List of ContextParam objects
     */
     List<ContextParam> getAllContextParams();

    /**
     * Add a context param to be under this context ref
     *
     * @param name  the name of new context param
     * @param value value of context param
     */
    void addContextParam(String name, String value);


    /**
     * Adds new context params under this context ref.
     *
     * @param contextParams list of contextParams
     */
    void addContextParams(List<ContextParam> contextParams);

}
