/*
 * Identifies a field by a string code, which is also its toString form.
 */
package com.taltalix.bool;

public class PropertyFieldId extends FieldId
{
  public PropertyFieldId (String sCode)
  {
    m_sCode = sCode;
  }

  public String getCode ()
  {
    return m_sCode;
  }

  public String toString ()
  {
    return m_sCode;
  }

  private String m_sCode;
}
