/*
 * Selector key naming a SQL table, a record-id column and a value column, with an optional
 * order-by column and row limit. Each value is set once by a constructor and read through a
 * getter. The class has no setters, so a key does not change after it is built.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class SqlSelectorKey extends SelectorKey
{
  private String m_sTableName;
  private String m_sRecordIdColumn;
  private String m_sColumn;
  private String m_sOrderByColumn;
  private int m_iLimitRecordReturn;

  public SqlSelectorKey(RecordType recordType, String sCode, String sTableName, String sColumn)
  {
    // Defaults the record-id column to "id".
    this(recordType, sCode, sTableName, "id", sColumn);
  }

  /**
   * The order-by column stays null and the limit stays 0 unless the seven-argument constructor is
   * used.
   */
  public SqlSelectorKey(RecordType recordType, String sCode, String sTableName, String sRecordIdColumn, String sColumn)
  {
    super(recordType, sCode);
    m_sTableName = sTableName;
    m_sRecordIdColumn = sRecordIdColumn;
    m_sColumn = sColumn;
  }

  public SqlSelectorKey(RecordType recordType, String sCode, String sTableName, String sRecordIdColumn, String sColumn, String sOrderByColumn, int iLimitRecordReturn)
  {
    super(recordType, sCode);
    m_sTableName = sTableName;
    m_sRecordIdColumn = sRecordIdColumn;
    m_sColumn = sColumn;
    m_sOrderByColumn = sOrderByColumn;
    m_iLimitRecordReturn = iLimitRecordReturn;
  }

  public String getTableName()
  {
    return m_sTableName;
  }

  public String getRecordIdColumn()
  {
    return m_sRecordIdColumn;
  }

  public String getColumn()
  {
    return m_sColumn;
  }

  public String getOrderByColumn()
  {
    return m_sOrderByColumn;
  }

  public int getLimitRecordReturn()
  {
    return m_iLimitRecordReturn;
  }

}
