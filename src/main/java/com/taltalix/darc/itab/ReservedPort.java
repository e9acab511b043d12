/*
 * Names the reserved-port descriptions an itab process field can begin with, and finds which one a
 * field starts with.
 */
package com.taltalix.darc.itab;

public enum ReservedPort {
	APPROVAL_PORT("APPROVAL PORT"), BACKLINK("BACKLINK"), BIB_UTILITY_PORT("BIB UTILITY PORT"),
	CONSOLE_PORT("CONSOLE PORT"), DIAL_OUT_MODEM("DIAL-OUT MODEM"),
	ELECTRONIC_ORDERING_PORT("ELECTRONIC ORDERING PORT"), OTHER_MACHINE("OTHER MACHINE"), PURCHASED("PURCHASED"),
	RESERVED_FOR_GETTY("RESERVED FOR GETTY"), RLIN_INPUT_PORT("RLIN INPUT PORT"), SYSTEM_PRINTER("SYSTEM PRINTER"),
	TALK_XLINK("TALK XLINK"), TALK_CONTROL("TALK CONTROL"), TALK_BACKLINK("TALK BACKLINK"),
	TALK_PAC2("TALK PAC2"), UNUSED_AND_UNPAID("UNUSED AND UNPAID"), XLINK_PORT("XLINK PORT");

	private final String code;

	ReservedPort(String code) {
		this.code = code;
	}

	private String getCode() {
		return code;
	}

	public static ReservedPort codeOccursAtBeginningOf(String reservedPortStr) {
		if (reservedPortStr == null) {
			return null;
		}
		for (ReservedPort reservedPort : ReservedPort.values()) {
			// The test is a case-sensitive prefix check in declaration order. No code is a prefix
			// of another, so at most one can match: "TALK XLINK 3" gives TALK_XLINK and "talk
			// xlink" gives null.
			if (reservedPortStr.startsWith(reservedPort.getCode())) {
				return reservedPort;
			}
		}
		return null;
	}
}
