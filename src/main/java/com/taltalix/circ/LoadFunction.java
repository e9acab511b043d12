package com.taltalix.circ;

/**
 * A parameterless action to be executed.
 *
 */
@FunctionalInterface
public interface LoadFunction {
    /**
     * Takes no input and returns nothing, so any result must be passed on by side effect.
     */
    public void execute();
} // LoadFunction
