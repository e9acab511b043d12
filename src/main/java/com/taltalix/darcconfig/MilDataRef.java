package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of MilDataRef XML element object, under parnet <code>mildatas</code>
 */
public interface MilDataRef {

    /**
     * .............................................................
     * MilDataRef Getters/Setters
     * .............................................................
     **/

    /**
     * Get the  MilData ref id
     *
     * @return String
     */
    String getId();

}
