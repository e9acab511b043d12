/*
 * Carries counts of characters per line and lines per page as an immutable document and print
 * request attribute, checked once at construction.
 */
package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Specifies the number of characters per line and the number of lines
 * on a page.
 */
public final class PageSize implements DocAttribute, PrintRequestAttribute,
		IIIPrintAttribute {
	private int charsPerLine;
	private int linesPerPage;

	/**
	 * Zero is accepted for either count. Only a negative value throws IllegalArgumentException,
	 * and the characters check runs first, so its message wins when both counts fail.
	 */
	public PageSize(int charsPerLine, int linesPerPage) {
		if (charsPerLine < 0) {
			throw new IllegalArgumentException("chars per line < 0");
		}
		if (linesPerPage < 0) {
			throw new IllegalArgumentException("lines per page < 0");
		}
		this.charsPerLine = charsPerLine;
		this.linesPerPage = linesPerPage;
	}

	public int getCharsPerLine() {
		return charsPerLine;
	}

	public int getLinesPerPage() {
		return linesPerPage;
	}

	public final Class getCategory() {
		return PageSize.class;
	}

	public final String getName() {
		return "page-size";
	}
}
