/*
 * Chooses whether pages are numbered at the bottom or not at all, as a two-value document
 * attribute on the enumeration syntax.
 */
package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.EnumSyntax;

public final class PageNumbering extends EnumSyntax implements DocAttribute {
	public static final PageNumbering NONE = new PageNumbering(0);
	public static final PageNumbering BOTTOM = new PageNumbering(1);

	/**
	 * Index 0 names NONE and index 1 names BOTTOM, and EnumSyntax uses the value as the index, so
	 * reordering either table mislabels the constants.
	 */
	private static final String[] myStringTable = { "none", "bottom" };

	private static final PageNumbering[] myEnumValueTable = { NONE, BOTTOM };

	protected PageNumbering(int value) {
		super(value);
	}

	protected String[] getStringTable() {
		return myStringTable.clone();
	}

	protected EnumSyntax[] getEnumValueTable() {
		return (EnumSyntax[]) myEnumValueTable.clone();
	}

	public final Class getCategory() {
		return PageNumbering.class;
	}

	public final String getName() {
		return "page-numbering";
	}
}
