/*
 * Index record for contacts, using var field 'c' as its code and 't' as its description.
 * getContactRecord builds one from a code through createRecord and, when that returns null, prints
 * the code to standard error and returns null.
 */
package com.taltalix.record;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;

public class ContactRecord extends AbstractNdxRecord {
    private static final FieldSpec CODE_SPEC = FieldSpecFactory.getVar('c');
    private static final FieldSpec DESC_SPEC = FieldSpecFactory.getVar('t');

    public ContactRecord(Object creator, RecordID recid) {
        super(creator, recid);
    }

    public static ContactRecord getContactRecord(Object creator, String sCode) {
        ContactRecord trec = (ContactRecord)createRecord(creator, RecordType.CONTACT, sCode);

        // Callers must handle a null result.
        if (trec == null) {
            StringBuffer buf = new StringBuffer();
            buf.append("ContactRecord: unable to determine address for '");
            buf.append(sCode);
            buf.append("'");
            System.err.println(buf.toString());
        }

        return trec;
    }

    @Override
    public FieldSpec getCodeSpec() {
        return CODE_SPEC;
    }

    @Override
    public FieldSpec getDescSpec() {
        return DESC_SPEC;
    }
}
