package com.taltalix.dfile;

import com.taltalix.record2.Record;
import com.taltalix.record2.TagSet;

import java.util.List;

/**
 * Classes implementing this interface define a field tag set and also
 * know how to add queued fields to a record.
 */
public interface FieldAdder <T extends Record> {
    public TagSet   getFieldTags ();
    public void     addFields    (final char ch, final List<String> f);
}
