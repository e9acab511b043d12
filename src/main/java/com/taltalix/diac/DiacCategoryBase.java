package com.taltalix.diac;

import java.util.Collection;

/**
 * Base class for DiacCategory implementations that keep their values in
 * protected fields.
 *
 */
public abstract class DiacCategoryBase implements DiacCategory {

  /**
   * Subclasses must set these. Unset flags read false and unset references read null, and the
   * getters return the fields directly.
   */
  protected String name;
  protected boolean unicodeStyle;
  protected boolean big5;
  protected boolean cCCII;
  protected boolean eACC;
  protected boolean thai;
  protected boolean winpage;
  protected boolean multiByte;
  protected boolean decomposedCharacterUsed;
  protected boolean generalRuleEnabled;
  /**
   * Unlike the Builder path, this can be null and can be a mutable collection that callers change
   * through getDiacEntries.
   */
  protected Collection<DiacEntry> diacEntries;
  /**
   * No equals or hashCode is defined here, so two instances with the same values compare unequal
   * unless a subclass adds them.
   */
  protected boolean staffEnabled;

  /**
   * Get the name
   *
   * @return the name value.
   */
  public String getName()
  {
      return (this.name);
  }

  /**
   * Get the unicodeStyle
   *
   * @return the unicodeStyle value.
   */
  public boolean isUnicodeStyle()
  {
      return (this.unicodeStyle);
  }

  /**
   * Get the big5
   *
   * @return the big5 value.
   */
  public boolean isBig5()
  {
      return (this.big5);
  }

  /**
   * Get the cCCII
   *
   * @return the cCCII value.
   */
  public boolean isCCCII()
  {
      return (this.cCCII);
  }

  /**
   * Get the eACC
   *
   * @return the eACC value.
   */
  public boolean isEACC()
  {
      return (this.eACC);
  }

  /**
   * Get the thai
   *
   * @return the thai value.
   */
  public boolean isThai()
  {
      return (this.thai);
  }

  /**
   * Get the winpage
   *
   * @return the winpage value.
   */
  public boolean isWinpage()
  {
      return (this.winpage);
  }

  /**
   * Get the multiByte
   *
   * @return the multiByte value.
   */
  public boolean isMultiByte()
  {
      return (this.multiByte);
  }

  /**
   * Get the decomposedCharacterUsed
   *
   * @return the decomposedCharacterUsed value.
   */
  public boolean isDecomposedCharacterUsed()
  {
      return (this.decomposedCharacterUsed);
  }

  /**
   * Get the generalRuleEnabled
   *
   * @return the generalRuleEnabled value.
   */
  public boolean isGeneralRuleEnabled()
  {
      return (this.generalRuleEnabled);
  }

  /**
   * Get the diacEntries
   *
   * @return the diacEntries value.
   */
  public Collection<DiacEntry> getDiacEntries()
  {
      return (this.diacEntries);
  }

  /**
   * Get the staffEnabled
   *
   * @return the staffEnabled value.
   */
  public boolean isStaffEnabled()
  {
      return (this.staffEnabled);
  }
}
