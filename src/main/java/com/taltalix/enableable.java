package com.taltalix;

/**
 * Enableable objects can disable or enable themselves.
 */
public interface enableable
{
   /**
    * The config panel passes both calls straight through to its patron browse.
    */
   public void enableObject();
   public void disableObject();
}
