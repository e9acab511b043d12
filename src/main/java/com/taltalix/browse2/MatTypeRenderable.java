package com.taltalix.browse2;

/**
 * Interface to enable creation of a material type renderer.
 */
public interface MatTypeRenderable {
  public String getMaterialType();
  /**
   * OrderEntryPro always returns an empty string here.
   */
  public String getPublicationDate();
}
