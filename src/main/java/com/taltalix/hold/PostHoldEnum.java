/*
 * Lists the outcomes of placing a hold, each paired with a display message. Integer codes map to
 * constants by declaration position, so the order of the constants is part of the contract.
 */
package com.taltalix.hold;

public enum PostHoldEnum {
    INVALID_ARG("Invalid argument"),
    INVALID_BIB_KEY("Invalid bib key"),
    INVALID_PATRON_KEY("Invalid patron key"),
    INVALID_LOCATION_CODE("Invalid location code"),
    RECORD_DOES_NOT_EXIST("Bib or patron record does not exist or was deleted"),
    LOCATION_CODE_DOES_NOT_EXIST("Location code does not exist"),
    SYSTEM_MAX_REACHED("Cannot add hold to record. System max exceeded"),
    PBLOCK_MAX_REACHED("Patron has reached patron block max-hold limit"),
    PBLOCK_LOOKUP_FAILURE("Couldn't locate patron block entry for patron"),
    PATRON_ALREADY_HAS_HOLD_ON_BIB("Patron already has a hold on this title"),
    BIB_NOT_HOLDABLE_BY_PATRON("Bib is not holdable by patron"),
    PATRON_HAS_COPY_CHECKED_OUT("Cannot place hold on this title because patron has copy checked out"),
    OK("OK"),
    PBLOCK_REGISTRATION_EXPIRED("Patron's registration has expired"),
    PBLOCK_HIGHEST_OVERDUE_LEVEL("Patron has exceeded highest level overdue"),
    PBLOCK_MAX_FINES("Patron owes too much money"),
    PATRON_MANUALLY_BLOCKED("Patron is manually blocked"),
    PATRON_HAS_HOLD_ON_ITEM_ATTACHED_TO_BIB("Patron has hold on another item with this title");

    private String m_displayString;

    PostHoldEnum(String display) {
	m_displayString = display;
    }

    /**
     * Linear search by ordinal, so getEnum(12) yields OK and getEnum(0) yields INVALID_ARG.
     * Inserting or reordering constants shifts every later code, and negative or too-large values
     * fall through to null.
     */
    public static PostHoldEnum getEnum(int value) {
	for (PostHoldEnum e : values()) {
	    if (value == e.ordinal())
		return e;
	}
	return null;
    }

    /**
     * Null-tolerant form: a null constant gives a null message instead of throwing.
     */
    public static String getValue(PostHoldEnum e) {
	return e == null ? null : e.getValue();
    }

    /**
     * Unknown codes give null; for example getValue(99) returns null because there are only 18
     * constants, numbered 0 to 17.
     */
    public static String getValue(int v) {
	PostHoldEnum e = getEnum(v);
	return e == null ? null : e.getValue();
    }

    public String getValue() {
	return m_displayString;
    }
};
