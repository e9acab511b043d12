package com.taltalix.record2.dao;

import com.taltalix.record2.ExternalRecord;
import com.taltalix.record2.RecordId;

/**
 * Record for external references.  This class does nothing beyond the superclass.
 *
 */
public class ExternalRecordImpl
    extends RecordImpl
    implements ExternalRecord
{
    protected ExternalRecordImpl()
    {
    }

    /**
     * Package-private, so records with an id are created only inside this package.
     */
    ExternalRecordImpl(RecordId recId)
    {
        super(recId);
    }
}
