package com.taltalix;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps track of the results of an operation called on a request
 */
public class reqstatusmanager
{
  /**
   * Reference to the singleton instance of this class
   */
  private static reqstatusmanager m_Instance= new reqstatusmanager();
  
  /**
   * Contains all requests that are no longer valid
   */
  private Set m_InvalidSet;
  
  /**
   * Private constructor
   */  
  private reqstatusmanager()
  {
    // Holds the string form of each invalidated request's "key" field. Adding a key twice has no
    // effect.
    m_InvalidSet= new HashSet();
    return;
  }
  
  /**
   * Reference to the singleton instance
   */
  public static synchronized reqstatusmanager getInstance()
  {
    // The instance is created when the class loads, so every caller shares one set.
    return m_Instance;
  }
  
  /**
   * Clears the invalid set
   */   
  protected void clearInvalidSet()
  {
    m_InvalidSet.clear();
    return;
  }
  
  /**
   * Sets a single request record to invalid
   *
   * @param    request    a request
   */  
  protected void setInvalid(milillreq request)
  {
    // A request is identified by its "key" field, which must be present.
    String sKey= request.getField("key").toString();
    m_InvalidSet.add(sKey);
    return;
  }
  
  /**
   * Indicates whether a request is still valid
   *
   * @return    True if still valid, otherwise false.
   */  
  protected boolean isValid(milillreq request)
  {
    String sKey= request.getField("key").toString();
    // A request counts as valid until setInvalid is called for its key or the set is cleared.
    return !m_InvalidSet.contains(sKey);
  }
}
