/*
 * Takes a property's type straight from the id itself and rejects LOOKUP ids with an
 * IllegalArgumentException naming the id and its fixnum. No id is ever reported as expanded.
 */
package com.taltalix.record2;

import com.taltalix.recordproperty.RecordPropertyType;

public class SimpleRecordPropertyTypeLookup implements RecordPropertyTypeLookup {
	@Override
	public RecordPropertyType typeFor(RecordPropertyId id) {
		RecordPropertyType type = id.getType ();
		if (type == RecordPropertyType.LOOKUP) {
			throw new IllegalArgumentException ("Can't handle LOOKUP type for: " + id.name () + ", " + id.getFixnum ());
		}
		return type;
	}

	@Override
	public boolean isExpanded(RecordPropertyId id) {
		return false;
	}
}
