package com.taltalix.text;

import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;

/**
 * Content is split at DELIMITER into positional hold elements, which follow the occ number and tag
 * at child indexes 0 and 1.
 */
public class HoldField extends VarField {

	private static final char	DELIMITER = 0x01;

	private RecordElement[]		m_HoldElements;
	private int					m_nElementCnt;
	private boolean				m_bILLHold = false;

    public HoldField(RecordElement parent, int offs0, int offs1) {
        super(parent, offs0, offs1);
    }

    /**
     * @return null
     */

    protected RecordElement createSubfields(int offs0, int offs1) {

		// The positional getters use slots 0 to 11 of the 13.
		m_HoldElements = new RecordElement[13];
		m_nElementCnt = 0;

		// Read the content of the field into a buffer
		if (offs0 < offs1) {
			// On BadLocationException the elements read so far are kept and the remaining slots
			// stay null.
			try {
				Segment txt = new Segment();
				getDocument().getText(offs0, offs1 - offs0, txt);

				// Read the field, adding data elements and 
				// audits.
				int realOffs0;
				int lastOffset = offs0;
				for (int i=0; i<txt.count; i++) {
					if (txt.array[txt.offset + i] == DELIMITER) {
						// Each element ends just after its delimiter, so the delimiter belongs to
						// the element before it. Two delimiters in a row give an element holding
						// only the delimiter.
						realOffs0 = offs0 + i + 1;  // after the delimiter
						// Add the element to the array
						if (lastOffset < realOffs0)
							m_HoldElements[m_nElementCnt++] = 
								new RecordContentElement(this, lastOffset, 
								realOffs0);
						// More than 10 elements ended by a delimiter mark an ILL hold. Trailing
						// text after the last delimiter is not counted.
						lastOffset = realOffs0;

						// More than 10 fields means an ILL hold
						if (m_nElementCnt > 10)
							m_bILLHold = true;
					}
				}

				// Any text not yet included?
				if (lastOffset < offs1)
					m_HoldElements[m_nElementCnt++] = 
						new RecordContentElement(this, lastOffset, offs1);
			}
			catch (BadLocationException e) {
			}
		}

		// Return NULL. This will prevent any element spec parsing. 
		// The ElementSpecIterator will be empty as a result.
        return null;
    }

    /**
     * Return an iterator that supports traversal over 
     * the ElementSpec objects in this field.
     *
     * <p/>
     * For a hold field, this will always be null as there is 
     * no data to be included.
     */

    public ElementSpecIterator iterator() {
        // Callers must handle null, since a hold field has no element specs.
        return null;
    }

	/**
		Return the content of the hold field as a string. */

	public String getContent() {
		StringBuffer buf = new StringBuffer();
		writeContent(buf);
		return buf.toString();
	}

	/**
	 * Return true if an end-of-line is allowed at the end of the 
	 * content of this field.
	 *
	 * @return true if a line break is allowed at the end 
	 * of the element
	 */

	public boolean isBreakable() {
		return false;
	}

	/**
	 * Return true if arbitrary edits are allowed within 
	 * the content of this field. This version returns FALSE. Arbitrary 
	 * edits are not allowed.
	 *
	 * @return true if direct editing is allowed within the 
	 * element
	 */

	public boolean isEditable() {
		return false;
	}

	/**
		Returns the end offset for this element. */

	public int getEndOffset() {
		// With no hold elements the field ends with its tag. Trailing text always becomes a
		// final element, so the last element reaches offs1.
		if (m_nElementCnt == 0)
			return fieldGroup.getEndOffset();
		return m_HoldElements[m_nElementCnt - 1].getEndOffset();
	}

	/**
	 * Hold element n is child n+2. An offset past every element maps to the last one.
	 */
	public int getElementIndex(int offs) {
		// Offset is found before the hold data -- use the tag & 
		// occNumber fields
		if (m_nElementCnt == 0 || offs < m_HoldElements[0].getStartOffset())
			return Math.min(super.getElementIndex(offs), getElementCount() - 1);

		// Find the index
		int i, index = -1;
		RecordElement elem;
		for (i=0; i<m_nElementCnt; i++) {
			elem = m_HoldElements[i];

			if (offs < elem.getEndOffset()) {
				index = i;
				break;
			}
		}

		// Hmm... past end, maybe?
		if (index < 0)
			index = m_nElementCnt - 1;

		// +2 accounts for the tag and occNumber fields at start of line
		return index + 2;
	}

	/**
	 * Gets the count of child <code>Element</code>s.
	 *
	 * @return the number of children >= 0
	 */

	public int getElementCount() {
		return m_nElementCnt + 2;  // +2 accounts for tag and occNumber fields
	}

	/**
	 * Fetches the child element at the given index.
	 *
	 * @param index the index of the element being fetched
	 * @return the element
	 */
	public Element getElement(int index) {
		switch (index) {
			case 0:
			case 1:
				return super.getElement(index);
			default:
				if (index - 2 < m_nElementCnt)
					return m_HoldElements[index - 2];
				else
					return m_HoldElements[m_HoldElements.length - 1];
		}
	}

	/**
	 * Returns an enumeration of the child elements.
	 *
	 * @return an enumeration of the child elements (may be empty)
	 */
	public Enumeration children() {

		Vector v = new Vector(12);
		v.add(getOccNumberElement());
		v.add(getTagElement());
		for (int i=0; i<m_nElementCnt; i++)
			v.add(m_HoldElements[i]);
		return v.elements();
	}

	/**
		Return the PatronID this hold is associated with. */

	public RecordID getPatronID() {
		return new RecordID(RecordType.PATRON, getPatronRecnum());
	}

	public int getPatronRecnum() {
		String s = getPatronRecnumElement().getContent();
		// Empty content yields 1. Otherwise parseInt throws NumberFormatException on non-digits.
		if (s.length() == 0)
			return 1;
		else
			return Integer.parseInt(s);
	}

	/**
		Return the recnum of the bib this hold is associated with. */

	public int getRecnum() {
		String s = getRecnumElement().getContent();
		if (s.length() == 0)
			return 1;
		else
			return Integer.parseInt(s);
	}

	public String getPickupLocation() {
		return getPickupLocationElement().getContent();
	}

	public String getLimitLocation() {
		return getLimitLocationElement().getContent();
	}

	public String getPlacedDate() {
		return getPlacedDateElement().getContent();
	}

	public String getNotNeededAfterDate() {
		return getNotNeededAfterDateElement().getContent();
	}

	public String getNotNeededBeforeDays() {
		return getNotNeededBeforeDaysElement().getContent();
	}

	public String getNote() {
		return getNoteElement().getContent();
	}

	public void setPickupLocation(String s) {
		FieldUtils.setContent(getPickupLocationElement(), s);
	}

	public void setNote(String s) {
		FieldUtils.setContent(getNoteElement(), s);
	}

	public RecordElement getPatronRecnumElement() {
		return m_HoldElements[0];
	}

	public RecordElement getRecnumElement() {
		return m_HoldElements[1];
	}

	public RecordElement getPlacedDateElement() {
		return m_HoldElements[2];
	}

	public RecordElement getNotNeededBeforeDaysElement() {
		return m_HoldElements[3];
	}

	public RecordElement getLimitLocationElement() {
		return m_HoldElements[4];
	}

	public RecordElement getNotNeededAfterDateElement() {
		return m_HoldElements[5];
	}

	public RecordElement getStatusElement() {
		return m_HoldElements[6];
	}

	public RecordElement getRecordTypeElement() {
		return m_HoldElements[7];
	}

	public RecordElement getPickupLocationElement() {
		return m_HoldElements[8];
	}

	/**
	 * Slot 9 is the note in a normal hold and the ILL record type in an ILL hold.
	 */
	public RecordElement getNoteElement() {
		return m_HoldElements[9];
	}

	public RecordElement getILLRectypeElement() {
		return m_HoldElements[9];
	}

	public RecordElement getILLCampusElement() {
		return m_HoldElements[10];
	}

	public RecordElement getILLNoteElement() {
		return m_HoldElements[11];
	}

	public boolean isILLHold() {
		return m_bILLHold;
	}

	/**
		Return a string representing this field. Currently empty. */

	public String getPresentation() {
		StringBuffer buf = new StringBuffer();
		return buf.toString();
	}

	/**
		Return string representation for debugging. */

	public String toString() {
		return "HoldField(" + getName() + ") " + 
				getStartOffset() + "," + getEndOffset();
	}

	/**
		Write the content (everything but the occ number 
		and tag) to a StringBuffer. */

	protected void writeContent(StringBuffer buf) {
		// Writes the fixed positional layout with a DELIMITER after every slot, even a null one,
		// so positions survive. Recnums go through parseInt, so empty ones are written as 1.
		RecordElement elem;

		// Order is fixed for all hold fields
		if (getPatronRecnumElement() != null)
			buf.append(getPatronRecnum());
		buf.append(DELIMITER);
		if (getRecnumElement() != null)
			buf.append(getRecnum());
		buf.append(DELIMITER);
		if ((elem = getPlacedDateElement()) != null) 
			buf.append(elem.getText());
		buf.append(DELIMITER);
		if ((elem = getNotNeededBeforeDaysElement()) != null) 
			buf.append(elem.getText());
		buf.append(DELIMITER);
		if ((elem = getLimitLocationElement()) != null) 
			buf.append(elem.getText());
		buf.append(DELIMITER);
		if ((elem = getNotNeededAfterDateElement()) != null) 
			buf.append(elem.getText());
		buf.append(DELIMITER);
		if ((elem = getStatusElement()) != null) 
			buf.append(elem.getText());
		buf.append(DELIMITER);
		if ((elem = getRecordTypeElement()) != null) 
			buf.append(elem.getText());
		// elem still holds the record-type element here. Text "@" or a missing record type selects
		// the ILL layout.
		buf.append(DELIMITER);

		// Normal hold fields
		if (elem != null && !elem.getText().equals(String.valueOf('@'))) {

			if ((elem = getPickupLocationElement()) != null) 
				buf.append(elem.getText());
			buf.append(DELIMITER);

			if ((elem = getNoteElement()) != null) 
				buf.append(elem.getText());
			buf.append(DELIMITER);
		}

		// ILL hold fields
		else {
			// The ILL layout writes slots 8 through 11 instead of 8 and 9.
			if ((elem = getPickupLocationElement()) != null) 
				buf.append(elem.getText());
			buf.append(DELIMITER);

			if ((elem = getILLRectypeElement()) != null) 
				buf.append(elem.getText());
			buf.append(DELIMITER);

			if ((elem = getILLCampusElement()) != null) 
				buf.append(elem.getText());
			buf.append(DELIMITER);

			if ((elem = getILLNoteElement()) != null) 
				buf.append(elem.getText());
			buf.append(DELIMITER);
		}

		// A trailing newline is not needed...
		if (buf.charAt(buf.length() - 1) == '\n')
			buf.setLength(buf.length() - 1);
	}
}
