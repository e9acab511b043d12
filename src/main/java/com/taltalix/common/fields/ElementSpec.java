package com.taltalix.common.fields;

/**
  * Interface to handle the record/field/subfield model all together.
  */
public interface ElementSpec
{
  /**
   * Subfield element, identified by a one-character tag.
   */
  interface Subfld extends ElementSpec {
    char getTag();
  }

  /**
   * Returns the contents of the element.
   */
  String getContent();
}
