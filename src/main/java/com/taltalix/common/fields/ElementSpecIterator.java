package com.taltalix.common.fields;

/**
  * Base interface of the record/field/subfield model.
  */
public interface ElementSpecIterator
{

  /**
   * Returns whether there is a next element.
   */
  boolean hasNext();

  /**
   * Returns the next element of the record model.
   *
   * @return the next element.
   */
  ElementSpec next();
}
