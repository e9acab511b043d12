/*
 * Supplies the property type for a record property id when asked.
 */
package com.taltalix.record2;

import com.taltalix.recordproperty.RecordPropertyType;

public interface RecordPropertyTypeLookupCallback {

    public RecordPropertyType typeFromCallback(RecordPropertyId id);
}
