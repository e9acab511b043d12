/*
 * Gives a document attribute with exactly two values, TRUE and FALSE, printed through EnumSyntax
 * from the string table below.
 */
package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.EnumSyntax;

public final class HtmlAllowed extends EnumSyntax implements DocAttribute {
	public static final HtmlAllowed TRUE = new HtmlAllowed(0);
	public static final HtmlAllowed FALSE = new HtmlAllowed(1);

	private static final String[] myStringTable = { "true", "false" };

	private static final HtmlAllowed[] myEnumValueTable = { TRUE, FALSE };

	/**
	 * Protected on a final class, so callers outside this package use only TRUE and FALSE, which
	 * keeps identity comparison meaningful.
	 */
	protected HtmlAllowed(int value) {
		super(value);
	}

	protected String[] getStringTable() {
		return myStringTable.clone();
	}

	protected EnumSyntax[] getEnumValueTable() {
		return (EnumSyntax[]) myEnumValueTable.clone();
	}

	public final Class getCategory() {
		return HtmlAllowed.class;
	}

	public final String getName() {
		return "html-allowed";
	}
}
