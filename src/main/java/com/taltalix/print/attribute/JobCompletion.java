/*
 * Enumerates what happens when a print job ends: nothing, a form feed, an auto cut, or both. It is
 * usable as both a document attribute and a print request attribute.
 */
package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.EnumSyntax;
import javax.print.attribute.PrintRequestAttribute;

public final class JobCompletion extends EnumSyntax implements DocAttribute,
		PrintRequestAttribute, IIIPrintAttribute {

	public static final JobCompletion NOTHING = new JobCompletion(0);
	public static final JobCompletion FORM_FEED = new JobCompletion(1);
	public static final JobCompletion AUTO_CUT = new JobCompletion(2);
	/**
	 * FORM_FEED_AUTO_CUT is a distinct value 3 rather than values 1 and 2 combined as bits, so it
	 * is a case of its own.
	 */
	public static final JobCompletion FORM_FEED_AUTO_CUT = new JobCompletion(3);

	private static final String[] myStringTable = { "nothing", "form feed",
			"auto cut", "form feed auto cut" };

	private static final JobCompletion[] myEnumValueTable = { NOTHING,
			FORM_FEED, AUTO_CUT, FORM_FEED_AUTO_CUT };

	protected JobCompletion(int value) {
		super(value);
	}

	/**
	 * Example: FORM_FEED has value 1, so toString yields the entry at index 1, "form feed". These
	 * labels contain spaces, unlike the other attributes' tables.
	 */
	protected String[] getStringTable() {
		return myStringTable.clone();
	}

	protected EnumSyntax[] getEnumValueTable() {
		return (EnumSyntax[]) myEnumValueTable.clone();
	}

	public final Class getCategory() {
		return JobCompletion.class;
	}

	public final String getName() {
		return "job-completion";
	}
}
