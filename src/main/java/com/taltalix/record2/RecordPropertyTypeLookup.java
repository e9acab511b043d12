package com.taltalix.record2;

import com.taltalix.recordproperty.RecordPropertyType;

/**
 * Responsible for returning details about record property types.
 */
public interface RecordPropertyTypeLookup {

    /**
     * Both lookups are keyed by RecordPropertyId alone.
     */
    public RecordPropertyType typeFor(RecordPropertyId id);

    public boolean isExpanded(RecordPropertyId id);
}
