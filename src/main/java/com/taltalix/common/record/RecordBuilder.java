package com.taltalix.common.record;

import com.taltalix.common.fields.RecordData;

/**
 * The RecordBuilder interface is analogous to the RecordLoader
 * interface, both extends RecordParser. The main difference is that
 * the RecordParser translates on-disk represtation into
 * RecordData, and RecordBuilder translates from an editor view
 * to a on-disk representation.
 */
public interface RecordBuilder extends RecordParser
{
    /**
     * Finishes building with the given status. Returns the newly created
     * RecordData.
     */
    public RecordData finish( RecordStatus status );
}
