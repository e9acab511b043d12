/*
 * Selector key that says where a value is read from a SQL table: the table name, the record-id
 * column, the value column, an optional order-by column, a row limit, a data-type conversion
 * string and a source object. Keys come from the public constructors, from the Builder, or from
 * newCopy. Strings that are never set stay null, and the limit stays 0.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class SqlColumnSelectorKey extends SelectorKey
{
  private String m_sTableName;
  private String m_sRecordIdColumn;
  private String m_sColumn;
  private String m_sOrderByColumn;
  private int m_iLimitRecordReturn;
  private String m_sDataTypeConvert;
  /**
   * Only the Builder path sets this; the public constructors leave it null.
   */
  private Object src;

  public SqlColumnSelectorKey(RecordType recordType, String sCode,
                              String sTableName, String sColumn)
  {
    // Defaults the record-id column to "id"; the order-by column and conversion stay null and the
    // limit stays 0.
    this(recordType, sCode, sTableName, "id", sColumn);
  }

  public SqlColumnSelectorKey(RecordType recordType, String sCode,
                              String sTableName, String sRecordIdColumn,
                              String sColumn)
  {
    super(recordType, sCode);
    m_sTableName = sTableName;
    m_sRecordIdColumn = sRecordIdColumn;
    m_sColumn = sColumn;
  }

  /**
   * Same as the five-argument form plus an order-by column; the limit stays 0 and the data-type
   * conversion stays null.
   */
  public SqlColumnSelectorKey(RecordType recordType, String sCode,
                              String sTableName, String sRecordIdColumn,
                              String sColumn, String sOrderByColumn)
  {
    super(recordType, sCode);
    m_sTableName = sTableName;
    m_sRecordIdColumn = sRecordIdColumn;
    m_sColumn = sColumn;
    m_sOrderByColumn = sOrderByColumn;
  }

  public SqlColumnSelectorKey(RecordType recordType, String sCode,
                              String sTableName, String sRecordIdColumn,
                              String sColumn, String sOrderByColumn,
                              int iLimitRecordReturn,
                              String sDataTypeConvert)
  {
    super(recordType, sCode);
    m_sTableName = sTableName;
    m_sRecordIdColumn = sRecordIdColumn;
    m_sColumn = sColumn;
    m_sOrderByColumn = sOrderByColumn;
    m_iLimitRecordReturn = iLimitRecordReturn;
    m_sDataTypeConvert = sDataTypeConvert;
  }

  /**
   * Copies every Builder field. Fields never set on the Builder keep the Builder's defaults, so
   * the record-id column is "id" unless recordIdColumn was called, and the limit is 0 unless limit
   * was called.
   */
  private SqlColumnSelectorKey(Builder b) {
    super(b.m_recordType, b.m_sCode);
    
    m_iLimitRecordReturn = b.m_iLimitRecordReturn;
    m_sColumn = b.m_sColumn;
    m_sDataTypeConvert = b.m_sDataTypeConvert;
    m_sOrderByColumn = b.m_sOrderByColumn;
    m_sRecordIdColumn = b.m_sRecordIdColumn;
    m_sTableName = b.m_sTableName;
    src = b.src;
  }

  public static Builder newBuilder() {
    return new Builder();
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

  public String getDataTypeConvert()
  {
    return m_sDataTypeConvert;
  }

  public Object getSource() {
    return src;
  }
  
  public SqlColumnSelectorKey newCopy()
  {
    // Starts from the four-argument constructor and then overwrites each SQL field. This gives the
    // copy this key's record-id column rather than the "id" default.
    SqlColumnSelectorKey skCopy = new SqlColumnSelectorKey(this.getRecordType(),
                                     this.getCode(),
                                     this.getTableName(),
                                     this.getColumn());
    skCopy.m_sTableName = m_sTableName;
    skCopy.m_sRecordIdColumn = m_sRecordIdColumn;
    skCopy.m_sColumn = m_sColumn;
    skCopy.m_sOrderByColumn = m_sOrderByColumn;
    skCopy.m_iLimitRecordReturn = m_iLimitRecordReturn;
    skCopy.m_sDataTypeConvert = m_sDataTypeConvert;
    return skCopy;
  }

  /**
   * Mutable collector of settings. Each setter returns the same Builder so calls can be chained.
   * Each build call creates a new key from the values held at that moment, so later setter calls
   * do not change keys that were already built.
   */
  public static class Builder {

    private String m_sCode;
    private RecordType m_recordType;

    private String m_sTableName;
    /**
     * Same default as the shorter constructors, so a Builder without recordIdColumn matches them.
     */
    private String m_sRecordIdColumn = "id";
    private String m_sColumn;
    private String m_sOrderByColumn;
    private int m_iLimitRecordReturn;
    private String m_sDataTypeConvert;
    private Object src;

    private Builder() {
    }


    public Builder code(String s) {
      this.m_sCode = s;
      return this;
    }
    
    /**
     * Stores the number as its decimal string, so 42 becomes "42".
     */
    public Builder code(int i) {
      this.m_sCode = String.valueOf(i);
      return this;
    }
    
    public Builder recordType(RecordType recordType) {
      this.m_recordType = recordType;
      return this;
    }
    
    public Builder table(String table) {
      this.m_sTableName = table;
      return this;
    }
    
    public Builder recordIdColumn(String col) {
      this.m_sRecordIdColumn = col;
      return this;
    }
    
    public Builder column(String col) {
      this.m_sColumn = col;
      return this;
    }
    
    public Builder orderBy(String orderBy) {
      this.m_sOrderByColumn = orderBy;
      return this;
    }
    
    /**
     * No range check is made here; when this is never called, the limit stays 0.
     */
    public Builder limit(int limit) {
      this.m_iLimitRecordReturn = limit;
      return this;
    }
    
    public Builder dataTypeConvert(String data) {
      this.m_sDataTypeConvert = data;
      return this;
    }
    
    public Builder source(Object src) {
      this.src = src;
      return this;
    }

    public SqlColumnSelectorKey build() {
      return new SqlColumnSelectorKey(this);
    }

  }
}
