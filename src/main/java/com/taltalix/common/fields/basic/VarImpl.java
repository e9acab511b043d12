package com.taltalix.common.fields.basic;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterable;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldSpec;

import java.util.NoSuchElementException;

/**
 * Implementation of a <code>FieldSpec</code> that
 * represents a variable length field. This implementation
 * is not string-tokenizing, i.e., the content string is not
 * parsed.
 */
class VarImpl extends ElementImpl
	implements FieldSpec.Var, ElementSpecIterable, ElementVisitor.Visitable {

	private char tag;
	private byte occNumber;
	/**
	 * Stored as given, null included. getContent() and the iterated element both return it
	 * unchanged.
	 */
	private String content;

	/**
	 * Single element holding the whole content, created on first iteration.
	 */
	private ElementSpec contentSpec;

	VarImpl(Object owner, char tag, byte occNumber, String content) {
		super(owner);
		this.tag = tag;
		this.occNumber = occNumber;
		this.content = content;
	}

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
		return false;
	}

	public int getMARCTag() {
		return 0;
	}

	public char getMARCIndicator1() {
		return 0;
	}

	public char getMARCIndicator2() {
		return 0;
	}

	public boolean isUserCreated() {
		return false;
	}

	public boolean isSystemGenerated() {
		return false;
	}

	public String getContent() {
		return content;
	}

	/**
	 * This implementation returns an iterator over a single element holding the whole content; i.e., this field is non-tokenizing.
	 */
	public ElementSpecIterator iterator() {
		// The content never changes after construction, so one Content instance is built lazily
		// and shared by every iterator.
		if (contentSpec == null) contentSpec = new Content(this.content);
		return new SingleIterator(contentSpec);
	}

	/**
	 * Yields its element exactly once. Any later next() throws NoSuchElementException, as the
	 * Iterator contract requires.
	 */
	private static class SingleIterator implements ElementSpecIterator {
		private ElementSpec elem;
		private boolean hasNext = true;
		private SingleIterator(ElementSpec elem) {
			this.elem = elem;
		}
		public boolean hasNext() {
			return hasNext;
		}
		public ElementSpec next() {
			if (hasNext) {
				hasNext = false;
				return this.elem;
			}
			throw new NoSuchElementException();
		}
	}

	/**
	 * Call <code>visitor.visitVarField(this)</code>.
	 */
	public void accept(ElementVisitor visitor) {
		visitor.visitVarField(this);
	}

	/**
	 * This implementation of <code>startVisitor()</code>
	 * calls <code>visitor.setSubfields(iterator())</code>.
	 */
	public void startVisitor(ElementVisitor visitor) {
		visitor.setSubfields(iterator());
	}

	/**
	 * A non-tokenizing element: the whole field content is one element.
	 */
	private static class Content implements ElementSpec {

		private String content;

		private Content(String content) {
			this.content = content;
		}

		public String getContent() {
			return content;
		}
	}
}
