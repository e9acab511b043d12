package com.taltalix.common.fields.basic;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterable;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldSpec;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Implementation of a <code>FieldSpec</code> that
 * represents an MARC encoded field.
 */
class MARCImpl extends ElementImpl
	implements FieldSpec.MARC, ElementSpecIterable, ElementVisitor.Visitable {

	private char tag;
	private byte occNumber;
	private int marcTag;
	private char marcInd1;
	private char marcInd2;
	private String rawContent;
	/**
	 * Stays null until the first call that needs subfields parses rawContent. Once parsed,
	 * getContent() is rebuilt from this array instead of returning rawContent.
	 */
	private ElementSpec.Subfld[] subfields;

	MARCImpl(Object owner, char tag, byte occNum, int mtag, char ind1, char ind2, String content)
	{
		super(owner);
		this.tag = tag;
		this.occNumber = occNum;
		this.marcTag = mtag;
		this.marcInd1 = ind1;
		this.marcInd2 = ind2;
		this.rawContent = content;
	}

	/**
	 * Get the number of <code>Subfld</code>'s for a given subfield type.
	 */
	public int getSubfieldCount(char tag) {
		if (this.subfields == null) parseSubfields();
		int cnt = 0;
		for (int i = 0; i < this.subfields.length; i++) {
			if (this.subfields[i].getTag() == tag) cnt++;
		}
		return cnt;
	}

	/**
	 * Get a <code>Subfld</code> of the given type at or from the position (of the list of subfields of this field of the given type) specified by the occurence number.
	 */
	public ElementSpec.Subfld getSubfield(char tag, int occur) {
		if (this.subfields == null) parseSubfields();
		int i = indexOf(tag, occur);
		return (i > -1) ? this.subfields[i] : null;
	}

	/**
	 * Set the field content for a <code>Subfld</code>. If no <code>Subfld</code> of the given type, at the specified position, exists, the new <code>Subfld</code> will be added; otherwise, the existing <code>Subfld</code> will be replaced.
	 */
	public void setSubfield(char tag, int occur, String content) {
		if (content == null) return;
		if (this.subfields == null) parseSubfields();
		int i = indexOf(tag, occur);
		if (i > -1) {
			// A changed subfield is swapped for a new object instead of being changed in place, so
			// a Subfld already handed out keeps its old content. Equal content leaves the array as
			// it is.
			if (! (this.subfields[i].getContent()).equals(content)) {
				this.subfields[i] = new SubfieldImpl(tag, content);
			}
		} else {
			// With no match the subfield is appended at the end whatever occur was. For example,
			// occur 5 with a single 'b' present adds a second 'b', which is then occurrence 1.
			int len = this.subfields.length;
			ElementSpec.Subfld[] tmp = new ElementSpec.Subfld[len + 1];
			System.arraycopy(subfields, 0, tmp, 0, len);
			this.subfields = tmp;
			this.subfields[len] = new SubfieldImpl(tag, content);
		}
	}

	/**
	 * Remove from the field a <code>Subfld</code> of the given type at the specified position.
	 */
	public void removeSubfield(char tag, int occur) {
		if (this.subfields == null) parseSubfields();
		int i = indexOf(tag, occur);
		if (i < 0) return;

		int len = this.subfields.length;
		ElementSpec.Subfld[] tmp = new ElementSpec.Subfld[len - 1];

		if (i > 0) System.arraycopy(this.subfields, 0, tmp, 0, i);
		if (i < (len - 1)) System.arraycopy(this.subfields, i + 1, tmp, i, len - i - 1);
		this.subfields = tmp;
	}

	/**
	 * occur is zero-based: 0 is the first subfield with that tag. A negative or too-large occur
	 * gives -1.
	 */
	private int indexOf(char tag, int occur) {
		int cnt = 0;
		for (int i = 0; i < this.subfields.length; i++) {
			if (this.subfields[i].getTag() == tag) {
				if (cnt == occur) return i;
				cnt++;
			}
		}
		return -1;
	}

	/**
	 * Text before the first delimiter gets the implicit tag 'a'. A delimiter as the last character
	 * is kept as content. For example, "abc|bdef" parses to ('a',"abc") and ('b',"def"), and
	 * "|axyz" parses to ('a',"xyz").
	 */
	private void parseSubfields() {
		int len = this.rawContent.length();
		if (len == 0) {
			this.subfields = new ElementSpec.Subfld[0];
			return;
		}

		Vector v = new Vector();
		char tag = 0;
		int lastOffs = -1;
		if (this.rawContent.charAt(0) != SubfieldImpl.SUBFIELD_DELIMITER) {
			tag = 'a';
			lastOffs = 0;
		}
		int offs = 0;

		while (offs < len) {
			if (this.rawContent.charAt(offs) == SubfieldImpl.SUBFIELD_DELIMITER && (offs + 1) < len) {
				if (lastOffs > -1) v.add(new SubfieldImpl(tag, this.rawContent.substring(lastOffs, offs)));
				tag = this.rawContent.charAt(offs + 1);
				offs++;
				lastOffs = offs + 1;
			}
			offs++;
		}
		// The text after the last delimiter is always added, so non-empty content yields at least
		// one subfield.
		v.add(new SubfieldImpl(tag, this.rawContent.substring((lastOffs > -1 ? lastOffs : 0), len)));
		this.subfields = new ElementSpec.Subfld[v.size()];
		v.copyInto(this.subfields);
	}

	/**
	 * Tag defined in the system for this variable length field.
	 */
	public char getTag() {
		return this.tag;
	}

	public byte getOccNumber() {
		return this.occNumber;
	}

	public boolean isFixFields() {
		return false;
	}

	public boolean isMARC() {
		return true;
	}

	public int getMARCTag() {
		return this.marcTag;
	}

	public char getMARCIndicator1() {
		return this.marcInd1;
	}

	public char getMARCIndicator2() {
		return this.marcInd2;
	}

	public boolean isUserCreated() {
		return false;
	}

	public boolean isSystemGenerated() {
		return false;
	}

	/**
	 * MARC raw field content, NOT including the MARC
	 * tag and indicators, but including split-tags.
	 */
	public String getContent() {
		// Until something forces a parse, the raw content is returned exactly as stored.
		if (this.subfields == null) return this.rawContent;
		if (this.subfields.length == 0) return "";

		// compose the return string
		StringBuffer buf = new StringBuffer();
		ElementSpec.Subfld sfld = this.subfields[0];
		// The leading delimiter and tag are written when the raw content began with one or the
		// first subfield is not an 'a', so an implicit first 'a' stays implicit when rebuilt.
		if (sfld.getTag() != 'a'
				|| (this.rawContent.length() > 0 && this.rawContent.charAt(0) == SubfieldImpl.SUBFIELD_DELIMITER)) {
			buf.append(SubfieldImpl.SUBFIELD_DELIMITER);
			buf.append(sfld.getTag());
		}
		buf.append(sfld.getContent());

		for (int i = 1; i < this.subfields.length; i++) {
			sfld = this.subfields[i];
			buf.append(SubfieldImpl.SUBFIELD_DELIMITER);
			buf.append(sfld.getTag());
			buf.append(sfld.getContent());
		}
		return buf.toString();
	}

	public ElementSpecIterator iterator() {
		return new SubfieldIterator();
	}

	/**
	 * Modification is detected by array length only. A replacement through setSubfield keeps the
	 * length and is not reported.
	 */
	private class SubfieldIterator implements ElementSpecIterator {

		private int cursor;
		private int lastIndex;
		private int expectedSubfldCnt;

		private SubfieldIterator() {
			if (MARCImpl.this.subfields == null) parseSubfields();
			this.cursor = 0;
			this.lastIndex = -1;
			this.expectedSubfldCnt = MARCImpl.this.subfields.length;
		}

		public boolean hasNext() {
			return this.cursor != MARCImpl.this.subfields.length;
		}

		public ElementSpec next() {
			try {
				// An index past the end throws here. The catch then reports a count change as
				// ConcurrentModificationException and anything else as NoSuchElementException.
				ElementSpec next = MARCImpl.this.subfields[this.cursor];
				checkForComodification();
				this.lastIndex = this.cursor++;
				return next;
			} catch (ArrayIndexOutOfBoundsException e) {
				checkForComodification();
				throw new NoSuchElementException();
			}
		}

		private final void checkForComodification() {
			if (MARCImpl.this.subfields.length != this.expectedSubfldCnt) throw new ConcurrentModificationException();
		}
	}

	/**
	 * Call <code>visitor.visitMARCField(this)</code>.
	 */
	public void accept(ElementVisitor visitor) {
		visitor.visitMARCField(this);
	}

	/**
	 * This implementation of <code>startVisitor()</code>
	 * calls <code>visitor.setSubfields(iterator())</code>.
	 */
	public void startVisitor(ElementVisitor visitor) {
		visitor.setSubfields(iterator());
		return;
	}

	private static class SubfieldImpl implements ElementSpec.Subfld, ElementVisitor.Visitable {

		/**
		 * Both parsing and getContent() read this mutable static, so changing it alters how every
		 * MARC field is split and rebuilt.
		 */
		public static char SUBFIELD_DELIMITER = '|';

		private char tag;
		private String content;

		private SubfieldImpl(char tag, String content) {
			this.tag = tag;
			this.content = (content != null) ? content : "";
		}
		public char getTag() {
			return tag;
		}
		public String getContent() {
			return content;
		}
		public void accept(ElementVisitor visitor) {
			visitor.visitSubfield(this);
		}
		public void startVisitor(ElementVisitor visitor) {
			return;
		}
	}
}
