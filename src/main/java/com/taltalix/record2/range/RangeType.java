package com.taltalix.record2.range;

public enum RangeType {
	FILE, BOOL_SEARCH, PHRASE, AWS, BOOL_RESULT, SCOPE, RECORD;

	/**
	 * Given a range descriptor, return the range type.
	 * 
	 * @param range
	 *            range descriptor
	 * @return range type, or null if the descriptor is not recognized
	 */
	public static RangeType getRangeType(String range) {
		if (range.startsWith("L")) {
			return FILE;
		} else if (range.startsWith("R")) {
			return BOOL_RESULT;
		} else if (range.startsWith("I")) {
			return PHRASE;
		} else if (range.startsWith("X")) {
			return AWS;
		} else if (range.startsWith("B")) {
			return BOOL_SEARCH;
		} else if (range.startsWith("S")) {
			return SCOPE;
		} else if (Character.isLowerCase(range.charAt(0))) {
			return RECORD;
		} else {
			return null;
		}
	}
}
