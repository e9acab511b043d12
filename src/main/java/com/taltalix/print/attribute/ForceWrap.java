/*
 * Represents a yes-or-no document attribute with the constants TRUE and FALSE, whose names come
 * from the string table through the enumeration syntax.
 */
package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.EnumSyntax;

public final class ForceWrap extends EnumSyntax implements DocAttribute {
	public static final ForceWrap TRUE = new ForceWrap(0);
	public static final ForceWrap FALSE = new ForceWrap(1);

	private static final String[] myStringTable = { "true", "false" };

	/**
	 * A constant's position must equal its value, 0 for TRUE and 1 for FALSE, for EnumSyntax to
	 * map deserialized values back to them.
	 */
	private static final ForceWrap[] myEnumValueTable = { TRUE, FALSE };

	protected ForceWrap(int value) {
		super(value);
	}

	protected String[] getStringTable() {
		return myStringTable.clone();
	}

	protected EnumSyntax[] getEnumValueTable() {
		return (EnumSyntax[]) myEnumValueTable.clone();
	}

	public final Class getCategory() {
		return ForceWrap.class;
	}

	public final String getName() {
		return "force-wrap";
	}
}
