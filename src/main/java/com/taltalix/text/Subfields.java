package com.taltalix.text;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterator;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;

public class Subfields extends RecordBranchElement {
	private Subfield[] m_subfields;

	public Subfields(RecordElement parent, int offs0, int offs1) {
		super(parent);
		loadChildren(offs0, offs1);
	} // constructor

	protected void loadChildren(int offs0, int offs1) {
		Vector children = new Vector(10);
		Vector subfields = new Vector(10);
		// This zero-length tag belongs to any text before the first delimiter. It is never added
		// to children, and Subfield.getTag falls back to 'a' for it.
		SubfieldTag tag = createSubfieldTag(offs0, offs0);

		if (offs0 < offs1) {
			try {
				Segment txt = new Segment();
				getDocument().getText(offs0, offs1 - offs0, txt);
				int lastOffset = offs0;
				for (int i = 0; i < txt.count; i++) {
					if (txt.array[txt.offset + i] == Subfield.DELIMITER) {
						int realOffs0 = offs0 + i;
						// Adds content for the text since the last tag, or an empty subfield when
						// two tags touch. Example: "|a|bxy" at 0 gives no leading subfield, an
						// empty one for |a at 2, and "xy" for |b.
						if (lastOffset < realOffs0 || (lastOffset > offs0) && (lastOffset == realOffs0)) {
								createContent(children, subfields, tag, lastOffset, realOffs0);
							}
						// Every tag spans the delimiter plus the one code character after it.
						tag = createSubfieldTag(realOffs0, realOffs0 + 2);
						children.add(tag);
						lastOffset = realOffs0 + 2;
					}
				}
				// A tag that ends exactly at offs1 gets no Subfield.
				if (lastOffset < offs1) {
					createContent(children, subfields, tag, lastOffset, offs1);
				}
			} catch (BadLocationException e) {
				// Should never get here in a logically consistent tree
			}
		} else {
			// Handle empty field editing, where the content
			// needs to exist even if the length is zero.
			createContent(children, subfields, tag, offs0, offs0);
		}

		// Copy the elements into an Element[]
		Element[] e = new Element[children.size()];
		children.copyInto(e);
		// Install the children using a single event. Since children
		// should always be currently empty when this method is called,
		// we can just blindly pass in this, as an argument to the
		// RecordBranchElement.replace(int, int, Element[]) method.
		replace(0, 0, e);

		// Copy subfields into a Subfield[]
		m_subfields = new Subfield[subfields.size()];
		subfields.copyInto(m_subfields);
	} // loadChildren

	protected SubfieldTag createSubfieldTag(int offs0, int offs1) {
		return new SubfieldTag(this, offs0, offs1);
	} // createSubfieldTag

	protected void createContent(Vector children, Vector subfields, SubfieldTag tag, int offs0, int offs1) {
		Subfield sfld = new Subfield(this, tag, offs0, offs1);
		subfields.add(sfld);
		int cnt = sfld.getElementCount();
		for (int i = 0; i < cnt; i++) {
			// The Subfield itself is not a child of this element; only its own children are. It is
			// reached through m_subfields.
			children.add(sfld.getElement(i));
		}
	} // createContent

	/*  --------------------------------------------------------------- */
	/*                                 toString                         */
	/*  --------------------------------------------------------------- */
	public String toString() {
		return "Subfields(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
	}

	/*  --------------------------------------------------------------- */
	/*                                 getName                          */
	/*  --------------------------------------------------------------- */
	public String getName() {
		return javax.swing.text.AbstractDocument.ParagraphElementName;
	} // getName

	/*  --------------------------------------------------------------- */
	/*                                 iterator                         */
	/*  --------------------------------------------------------------- */
	public ElementSpecIterator iterator() {
		return new SubfieldIterator();
	} // iterator

	/*  --------------------------------------------------------------- */
	/*                              SubfieldIterator                    */
	/*  --------------------------------------------------------------- */
	private class SubfieldIterator implements ElementSpecIterator {
		private int im_Cursor = 0;
		private int im_LastIndex = -1;
		// Check for co-modification
		private int im_ExpectedChildCount = getSubfieldCount();
		/*  ------------------------------------------------------------ */
		/*                        getSubfieldCount                       */
		/*  ------------------------------------------------------------ */
		private int getSubfieldCount() {
			return (m_subfields != null) ? m_subfields.length : 0;
		} // getSubfieldCount
		/*  ------------------------------------------------------------ */
		public boolean hasNext() {
			// Co-modification is judged by subfield count alone, taken when the iterator is
			// created.
			return im_Cursor != getSubfieldCount();
		} // hasNext
		/*  ------------------------------------------------------------ */
		public ElementSpec next()   {
			try {
				ElementSpec next = m_subfields[im_Cursor];
				checkForComodification();
				im_LastIndex = im_Cursor++;
				return next;
			} catch (ArrayIndexOutOfBoundsException e) {
				// When iteration runs past the end, a changed count is reported as
				// ConcurrentModificationException before NoSuchElementException.
				checkForComodification();
				throw new NoSuchElementException();
			}
		} // next

		private final void checkForComodification() {
			if (getSubfieldCount() != im_ExpectedChildCount) {
				throw new ConcurrentModificationException();
			}
		} // checkForComodification
	} // end of inner class SubfieldIterator

} // class Subfields
