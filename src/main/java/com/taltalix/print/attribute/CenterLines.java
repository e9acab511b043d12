/*
 * Defines a two-valued document attribute, TRUE or FALSE, on the standard enumeration syntax, so
 * each constant prints as its string-table entry.
 */
package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.EnumSyntax;

public final class CenterLines extends EnumSyntax implements DocAttribute {
	public static final CenterLines TRUE = new CenterLines(0);
	public static final CenterLines FALSE = new CenterLines(1);

	private static final String[] myStringTable = { "true", "false" };

	private static final CenterLines[] myEnumValueTable = { TRUE, FALSE };

	protected CenterLines(int value) {
		super(value);
	}

	/**
	 * EnumSyntax uses each value as the index into these tables, so their order must match the
	 * constants; returning copies leaves the static tables unchanged.
	 */
	protected String[] getStringTable() {
		return myStringTable.clone();
	}

	protected EnumSyntax[] getEnumValueTable() {
		return (EnumSyntax[]) myEnumValueTable.clone();
	}

	public final Class getCategory() {
		return CenterLines.class;
	}

	public final String getName() {
		return "center-lines";
	}
}
