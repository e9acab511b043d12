/*
 * Maps the numeric program-type field of an itab line, codes "0" to "9", to named types.
 */
package com.taltalix.darc.itab;

public enum ProgramType {
	STARTUP("0"), CONTROL("1"), OBSOLETE_XLINK("2"), OBSOLETE_NLINK("3"), SYSTEM("4"), OBSOLETE_OCLCP("5"),
	USERS("6"), OBSOLETE_SYSTEM("7"), CRON("8"), MYSTERY("9");

	private final String code;

	ProgramType(String code) {
		this.code = code;
	}

	public static ProgramType getByCode(String programTypeStr) {
		for (ProgramType programType : ProgramType.values()) {
			// Matching is exact string equality, so " 4" or null finds nothing and the method
			// returns null.
			if (programType.getCode().equals(programTypeStr)) {
				return programType;
			}
		}
		return null;
	}

	Object getCode() {
		return code;
	}

}
