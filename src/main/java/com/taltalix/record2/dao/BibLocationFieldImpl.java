/*
 * Location field whose parent type is a bib record; it adds no methods to LocationFieldBase, only
 * package-private constructors.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.LocationField;
import com.taltalix.record2.RecordKey;

public class BibLocationFieldImpl
    extends LocationFieldBase<BibRecord>
    implements LocationField<BibRecord>
{
    private RecordKey parentKey;

    BibLocationFieldImpl()
    {
    }

    BibLocationFieldImpl(BibRecord parent)
    {
        super(parent);
    }
}
