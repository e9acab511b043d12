/*
 * Base for attributes owned by a patron record; it fixes RecordAttribute's record type to
 * PatronRecord.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.dao.RecordAttribute;

public abstract class PatronAttribute extends RecordAttribute<PatronRecord> {

	public PatronAttribute() {
		super();
	}

	public PatronAttribute(PatronRecord patron) {
		super(patron);
	}

}
