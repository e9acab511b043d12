/*
 * Enumerates three document formats, graphic, text and narrow text, as a print service attribute
 * on the standard enumeration syntax.
 */
package com.taltalix.print.attribute;

import javax.print.attribute.EnumSyntax;
import javax.print.attribute.PrintServiceAttribute;

public final class DocFormat extends EnumSyntax implements
		PrintServiceAttribute, IIIPrintAttribute {

	public static final DocFormat GRAPHIC = new DocFormat(0);
	public static final DocFormat TEXT = new DocFormat(1);
	public static final DocFormat TEXT_NARROW = new DocFormat(2);

	private static final String[] myStringTable = { "graphic", "text",
			"text_narrow" };

	private static final DocFormat[] myEnumValueTable = { GRAPHIC, TEXT,
			TEXT_NARROW };

	protected DocFormat(int value) {
		super(value);
	}

	/**
	 * Returns a copy so callers can list every format without altering the table the enumeration
	 * reads.
	 */
	public static DocFormat[] getPossibleValues() {
		return myEnumValueTable.clone();
	}

	/**
	 * Entries line up with values 0 to 2, so a new format must be appended to both tables at the
	 * same position.
	 */
	protected String[] getStringTable() {
		return myStringTable.clone();
	}

	protected EnumSyntax[] getEnumValueTable() {
		return (EnumSyntax[]) myEnumValueTable.clone();
	}

	public final Class getCategory() {
		return DocFormat.class;
	}

	public final String getName() {
		return "doc-format";
	}
}
