package com.taltalix.holdutil;

/**
 * Object that can be frozen.
 */
public interface Freezable {
   /**
    * Determine if the {@code Freezable} is frozen.
    *
    * @return true if the {@code Freezable} is frozen
    */
   public boolean frozen();
}
