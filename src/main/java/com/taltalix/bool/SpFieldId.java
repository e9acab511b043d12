/*
 * Identifies a field by an int id; toString adds an "@" prefix, so 12 becomes "@12".
 */
package com.taltalix.bool;

public class SpFieldId extends FieldId
{
  public SpFieldId (int nId)
  {
    m_nId = nId;
  }

  public int getId ()
  {
    return m_nId;
  }

  public String toString ()
  {
    return "@" + String.valueOf (m_nId);
  }

  private int m_nId;
}
