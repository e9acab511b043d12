/*
 * A subfield's content range in a record, paired with the SubfieldTag element that comes before it
 * in the text. Its subfield code is read from that tag, and visitors are sent to visitSubfield.
 */
package com.taltalix.text;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementVisitor;

/**
 * @see SubfieldTag
 */
public class Subfield extends HyperLinkContainerElement implements ElementSpec.Subfld {

	public static final char DELIMITER = '|';

	protected SubfieldTag m_Tag;

	/* ************************************************************ */
	public Subfield(RecordElement parent, SubfieldTag tag, int offs0, int offs1) {
		super(parent, offs0, offs1);
		m_Tag = tag;
	} // constructor

	/* ************************************************************ */
	public SubfieldTag getTagElement() {
		return m_Tag;
	} // getTagElement

	/* ************************************************************ */
	public String toString() {
		return "Subfield(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
	}

	/* ************************************************************ */
	public char getTag() {
		// Reads the character just after the delimiter in the tag element. A tag shorter than two
		// characters, such as the empty leading tag that Subfields makes for text before the first
		// delimiter, yields 'a'.
		return getTagElement().getTag();
	} // getTag

	public void accept(ElementVisitor visitor) {
		visitor.visitSubfield(this);
	}
} // end class Subfield
