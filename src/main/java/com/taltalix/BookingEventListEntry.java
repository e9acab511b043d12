package com.taltalix;

import java.util.Hashtable;

/**
* List entry holding a bookings event name and its settings
*/

public class BookingEventListEntry implements Comparable
{
  /* ---------- internal data ---------- */
  private String	m_sName;
  /**
   * Kept by reference as passed in; getSettings() hands back the same table.
   */
  private Hashtable	m_Settings;
  /* ---------- end internal data ---------- */
  
  /* ---------- constructor ---------- */
  public BookingEventListEntry(String name, Hashtable settings)
  {
    m_sName = name;
    m_Settings = settings;
  }
  /* ---------- end constructor ---------- */
  
  /* ---------- methods ---------- */
  public String getName()
  {
    return m_sName;
  }
  
  public Hashtable getSettings()
  {
    return m_Settings;
  }
  
  /**
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object obj)
  {
    // Case-insensitive order by name, compared with the other object's toString(). A null name or
    // argument throws.
    return getName().toLowerCase().compareTo(obj.toString().toLowerCase());
  }
  
  public String toString()
  {
    return getName();
  }

}
