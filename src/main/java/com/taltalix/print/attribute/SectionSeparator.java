/*
 * Selects what separates sections, nothing or a blank line, as a two-value document attribute
 * built on the enumeration syntax.
 */
package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.EnumSyntax;

public final class SectionSeparator extends EnumSyntax implements DocAttribute {
	public static final SectionSeparator NONE = new SectionSeparator(0);
	public static final SectionSeparator BLANK_LINE = new SectionSeparator(1);

	private static final String[] myStringTable = { "none", "blank_line" };

	/**
	 * Holds the constants in value order so that EnumSyntax returns NONE or BLANK_LINE itself when
	 * an instance is deserialized, which keeps == comparisons valid.
	 */
	private static final SectionSeparator[] myEnumValueTable = { NONE,
			BLANK_LINE };

	protected SectionSeparator(int value) {
		super(value);
	}

	protected String[] getStringTable() {
		return myStringTable.clone();
	}

	protected EnumSyntax[] getEnumValueTable() {
		return (EnumSyntax[]) myEnumValueTable.clone();
	}

	public final Class getCategory() {
		return SectionSeparator.class;
	}

	public final String getName() {
		return "section-separator";
	}
}
