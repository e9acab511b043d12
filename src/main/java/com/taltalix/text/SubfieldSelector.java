/*
 * A visitor that picks out the subfields of a variable field by subfield code. setField starts the
 * field's visit, visitSubfield reports matches through foundElement, and callers read them back
 * through the inherited hasNext and next, or through getText.
 */
package com.taltalix.text;

import com.taltalix.common.fields.ElementSpec;

import javax.swing.text.Segment;

public class SubfieldSelector extends RecordElementVisitor {

	protected String m_sTags;
	protected boolean m_Negate;
	protected Segment m_Segment;

	/* ************************************************************ */
	public SubfieldSelector() {
		m_Negate = false;
		m_Segment = new Segment();
	} // default constructor

	/* ************************************************************ */
	public SubfieldSelector(char tag) {
		this(String.valueOf(tag));
	} // constructor

	/* ************************************************************ */
	public SubfieldSelector(String tags) {
		this();
		m_sTags = tags;
		// A leading '-' inverts the filter: "-ab" selects every subfield whose code is neither a
		// nor b, and "-" alone selects all of them.
		if (m_sTags != null && m_sTags.length() > 0 && m_sTags.charAt(0) == '-') {
			m_Negate = true;
			m_sTags = (m_sTags.length() > 1) ? m_sTags.substring(1) : "";
		}
	} // constructor

	/* ************************************************************ */
	public void setField(VarField fld) {
		fld.startVisitor(this);
	} // setField

	/* ************************************************************ */
	public String getText() {
		RecordElement elem = nextElement();
		return (elem != null) ? elem.getText() : null;
	} // getText

	/* ************************************************************ */
	public void visit(ElementSpec elem) {
		// Elements that aren't subfields are ignored
	} // visit

	/* ************************************************************ */
	public void visitSubfield(ElementSpec.Subfld sfld) {
		// A subfield whose whole content is the single right-to-left mark is skipped under every
		// filter.
		if (sfld != null && sfld.getContent().equals(String.valueOf('\u200f'))) {
			return;
		}
		// A null tag string, from the no-arg constructor or a null argument, selects every
		// subfield.
		if (m_sTags == null) {
			//	don't filter by tag
			foundElement(sfld);
			return;
		}
		int index = m_sTags.indexOf(sfld.getTag());
		if (m_Negate) {
			if (index == -1) {
				foundElement(sfld);
			}
		} else {
			if (index > -1) {
				foundElement(sfld);
			}
		}
	} // visitSubfield

} // class SubfieldSelector
