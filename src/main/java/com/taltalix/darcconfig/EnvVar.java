package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of EnvVar XML element object, under parnet <code>envs</code>
 */
public interface EnvVar {

    /**
     * .............................................................
     * EnvVar Getters/Setters
     * .............................................................
     */


    /**
     * Get EnvVar name
     *
     * @return String
     */
    String getName();

    /**
     * Get EnvVar value
     *
     * @return String
     */
    String getValue();

    /**
     * Set EnvVar value.
     *
     * @param value String
     */
    void setValue(String value);
}
