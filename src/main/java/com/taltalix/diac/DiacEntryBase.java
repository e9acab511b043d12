/*
 * Abstract holder for DiacEntry values that subclasses fill through the protected fields; every
 * getter returns its field as is, except isDecomposed.
 */
package com.taltalix.diac;

public abstract class DiacEntryBase implements DiacEntry {
  protected String diac;
  protected Character letter;
  protected String description;
  protected String mappedString;
  protected Boolean preferred;
  protected int width;
  protected int displayOrder;

  public String getDiac() {
    return diac;
  }

  /**
   * Derived, not stored: an entry counts as decomposed exactly when a letter is set.
   */
  public boolean isDecomposed() {
    return null != letter;
  }

  public Character getLetter() {
    return letter;
  }

  public String getDescription() {
    return description;
  }

  public String getMappedString() {
    return mappedString;
  }

  public Boolean isPreferred() {
    return preferred;
  }

  public int getWidth() {
    return width;
  }

  public int getDisplayOrder() {
    return displayOrder;
  }
}
