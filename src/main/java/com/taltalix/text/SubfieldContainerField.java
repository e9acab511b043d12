/*
 * A variable field whose data is split into tagged subfields by a Subfields element. Lookups by
 * subfield code run a SubfieldSelector over the field, either counting its matches or stopping at
 * the requested occurrence. Changes are handed to FieldUtils.
 */
package com.taltalix.text;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterable;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.FieldSpec;

public class SubfieldContainerField extends VarField implements FieldSpec.SubfieldContainer {
	protected SubfieldContainerField(RecordElement parent, int offs0, int offs1) {
		this(parent, offs0, offs1, false);
	}
	protected SubfieldContainerField(RecordElement parent, int offs0, int offs1, boolean user) {
		super(parent, offs0, offs1, user);
	}

	protected RecordElement createSubfields(int offs0, int offs1) {
		return new Subfields(this, offs0, offs1);
	}

	/* ************************************************************ */
	/**
	 * Returns an iterator for the subfields
	 */
	public ElementSpecIterator iterator() {
		RecordElement elem = getSubfields();
		// Only a subfields element that implements ElementSpecIterable provides an iterator;
		// otherwise callers get null, not an empty iterator.
		if (elem instanceof ElementSpecIterable) {
			return ((ElementSpecIterable) elem).iterator();
		} else {
			return null;
		}
	} // iterator

	/* ************************************************************ */
	public int getSubfieldCount(char tag) {
		int cnt = 0;
		// Passing '-' as the tag makes the selector negate an empty code list, so every subfield
		// is counted.
		SubfieldSelector selector = new SubfieldSelector(tag);
		selector.setField(this);
		while (selector.hasNext()) {
			selector.next();
			cnt++;
		}
		selector.close();
		return cnt;
	} // getSubfieldCount

	/* ************************************************************ */
	public ElementSpec.Subfld getSubfield(char tag, int occur) {
		// Occurrences are zero-based, so occur 0 returns the first subfield with this code and
		// occur 2 the third. A negative value, or one at or past the match count, returns null.
		if (occur < 0) {
			return null;
		}
		ElementSpec.Subfld sfld = null;
		boolean found = false;
		SubfieldSelector selector = new SubfieldSelector(tag);
		selector.setField(this);
		int i = 0;
		while (selector.hasNext()) {
			sfld = (ElementSpec.Subfld) selector.next();
			if (i == occur) {
				found = true;
				break;
			}
			i++;
		}
		selector.close();
		return (found) ? sfld : null;
	} // getSubfield

	/* ************************************************************ */
	public void setSubfield(char tag, int occur, String content) {
		FieldUtils.setSubfield(this, tag, occur, content);
	} // setSubfield

	/* ************************************************************ */
	public void removeSubfield(char tag, int occur) {
		// If the requested occurrence does not exist, nothing is removed.
		Subfield sfld = FieldUtils.getSubfield(this, tag, occur);
		if (sfld != null) {
			FieldUtils.removeSubfield(sfld);
		}
	} // removeSubfield

} // end class SubfieldContainerField
