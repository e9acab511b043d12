package com.taltalix.dfile;

import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.VarField;
import com.taltalix.record2.VarFieldDelta;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The RecordBuilder interface defines one builder instance for one record.
 * The set requests are collected and the record is completed when the
 * {@link #finish} method is called.
 */
public interface RecordBuilder <T extends Record> {
    void        setRecordProperty (int propertyId, String value);
    void        setProperty     (String name, String value);

    void        setFieldGroupTags (String t);
    void        setFixFields      (Set<Integer> t);
    void        setVarFields      (List<String> vars);
    void        setDeltas         (Collection<VarFieldDelta> deltas);
    
    VarField    addField   (String tag, String value);
    
    void        addLink    (RecordId      recordKey);

    /**
     * Do all processing after persist
     */
    void postPersistRecord();

    T finish  ();

	Collection<CharSequence> getNewIds();
}
