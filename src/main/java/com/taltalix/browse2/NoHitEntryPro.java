/*
 * Represents an index entry for search text that found no hits. The entry is marked loaded as soon
 * as it is built and carries a flag, true unless set otherwise, saying whether other entries
 * exist.
 */
package com.taltalix.browse2;

import com.taltalix.indexentryPro;

import org.apache.log4j.Logger;

public class NoHitEntryPro extends indexentryPro
{
  /**
   *  Used for logging.
   */
  private static Logger
      logger = Logger.getLogger(NoHitEntryPro.class);

  /**
   *  Holds the string that is being searched for.
   */
 
  private String
      m_sSearchText;

  /**
   * Whether there are other entries.
   */
  private boolean
      m_bHasOtherentries = true;

  public String getSearchText()
  {
    return m_sSearchText;
  }

  public NoHitEntryPro(String sText)
  {
    super((String)null);
    // Drops the first character of the given text; an empty string makes substring throw.
    m_sSearchText = sText.substring(1);
    setLoaded();
  }

  public NoHitEntryPro(String sText, boolean hasOtherEntries)
  {
    super((String)null);
    m_sSearchText = sText.substring(1);
    setLoaded();
    setHasOhterEntries(hasOtherEntries);
  }

  public void setHasOhterEntries(boolean hasOtherEntries)
  {
    m_bHasOtherentries = hasOtherEntries;
  }
  public boolean getHasOtherEntries(){
    return m_bHasOtherentries;
  }

}
