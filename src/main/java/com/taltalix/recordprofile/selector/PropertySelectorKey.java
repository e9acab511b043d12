/*
 * Selector key bound to one record property id. Its data string is that property's fixnum written
 * in decimal, so SelectorKey.toString prints the code, a colon and that number.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.RecordType;

public class PropertySelectorKey extends SelectorKey
{
  private String m_sData;
  private RecordPropertyId m_propertyId;
  public PropertySelectorKey(RecordType recordType, String sCode, RecordPropertyId recPropId)
  {
        super(recordType, sCode);
        m_propertyId = recPropId;
        // The fixnum is read once here, so a null recPropId fails at construction.
        m_sData = String.valueOf(recPropId.getFixnum());
  }
  public RecordPropertyId getRecordPropertyId()
  {
      return m_propertyId;
  }
  public boolean isVarField()
  {
      return false;
  }
  @Override
  public String getData()
  {
      return m_sData;
  }
}
