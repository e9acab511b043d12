package com.taltalix.darcconfig;

import java.util.List;

/**
 * <p>
 * Provides manipulation of constructing options for a Junction XML element object, where Junction is a context element
 */
public interface JContainerRef {

    /**
     * .............................................................
     * JContainerRef Getters/Setters
     * .............................................................
     */

    /**
     * Get the JContainerRef id
     *
     * @return String
     */
    String getId();

    /**
     * Get the Load factor
     *
     * @return String
     */
    String getLoadfactor();


    /**
     * Get the status
     *
     * @return String
     */
    String getStatus();


    /**
     * Get the options
     *
     * @return Option - array list of Option ele
     */
    List<Option> getOptions();

}
