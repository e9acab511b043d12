package com.taltalix.common.fields;

/**
  * Implement this interface to export the fields/subfield model to clients.
  */
public interface ElementSpecIterable
{
  /**
   * Returns an iterator over the elements.
   */
  ElementSpecIterator iterator();

}
