package com.taltalix.bool;

import com.taltalix.record2.RecordType;

/**
 * Class identifying the field and the record in which this field occurs.
 **/

public class FieldKey
{
    private FieldId m_fieldId;

    private RecordType m_recordType;

    /**
     * Both values are stored as given without null checks.
     */
    public FieldKey(FieldId fieldId, RecordType recordType)
    {
        m_fieldId = fieldId;
        m_recordType = recordType;
    }

    public FieldId getFieldId()
    {

        return m_fieldId;

    }

    public RecordType getRecordType()
    {

        return m_recordType;

    }
}
