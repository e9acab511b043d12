package com.taltalix.record2;

/**
 * States of a same-site (DLSS/DCBS) request, stored by their numeric code in the order of
 * circ.dlss.DLSSConst.DLSS_STATE:
 *      IRCHECKOUT Item assigned to IR Patron including blank lending student
 *      SHIPPED    Item has been shipped by this agency
 *      RECEIVED   Item has been received by this agency
 *      CHECKEDOUT Item has been checked out to IR Patron
 *      RETURNED   Item was returned and is in process of checkin
 */
public enum SameSiteStatus {
	IRCHECKOUT(0),
	SHIPPED(1),
	RECEIVED(2),
	CHECKEDOUT(3),
	RETURNED(4);

	private final int code;

	private SameSiteStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * @return the status with the code, or null for an unknown code
	 */
	public static SameSiteStatus fromCode(int code) {
		for (SameSiteStatus s : values()) {
			if (s.code == code)
				return s;
		}
		return null;
	}
}
