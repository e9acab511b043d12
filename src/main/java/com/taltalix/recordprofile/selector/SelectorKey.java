/*
 * Base selector key holding a record type and a code, neither reassigned after construction.
 * Subclasses override getData, and toString joins the code and that data with a colon.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class SelectorKey
{

  private String m_sCode;
  private RecordType m_recordType;

  public SelectorKey(RecordType recordType, String sCode)
  {
    m_sCode = sCode;
    m_recordType = recordType;
  }

  public RecordType getRecordType()
  {
    return m_recordType;
  }

  public String getCode()
  {
    return m_sCode;
  }

  public String getData()
  {
    return "";
  }

  @Override
  public String toString()
  {
    // For example, code "12" with data "x" prints "12:x".
    return getCode() + ":" + getData();
  }
}
