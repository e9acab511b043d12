/*
 * Defines a fixed set of section status constants and maps text status names onto them. The
 * constructor is private, so the nine constants are the only instances and callers can compare
 * them with ==.
 */
package com.taltalix.programreg;

public class SectionStatus {
    public static final SectionStatus INACTIVE = new SectionStatus(0);
    public static final SectionStatus CANCELLED = new SectionStatus(1);
    public static final SectionStatus CLOSED = new SectionStatus(2);
    public static final SectionStatus OPEN = new SectionStatus(3);
    public static final SectionStatus PENDING = new SectionStatus(4);
    public static final SectionStatus FULL = new SectionStatus(5);
    public static final SectionStatus NOREG = new SectionStatus(6);
    public static final SectionStatus SPECIALREG = new SectionStatus(7);
    public static final SectionStatus MEDIATEDREG = new SectionStatus(8);

    /**
     * Numeric code of the constant, from 0 for INACTIVE up to 8 for MEDIATEDREG; it has no
     * accessor and is visible only within the package.
     */
    int status;
    private SectionStatus(int status) {
        this.status = status;
    }
    /**
     * Matching is exact and case-sensitive, so "Register" with a capital falls back to INACTIVE.
     * "mediatedreg", "register" and "waitlist" all map to OPEN, any unlisted text gives INACTIVE,
     * and a null argument throws NullPointerException.
     */
    public static SectionStatus getStatus(String statusString) {
        if (statusString.equals("inactive")) {
            return INACTIVE;
        } else if (statusString.equals("cancelled")) {
            return CANCELLED;
        } else if (statusString.equals("regclosed")) {
            return CLOSED;
        } else if (statusString.equals("regpending")) {
            return PENDING;
        } else if (statusString.equals("sectionfull")) {
            return FULL;
        } else if (statusString.equals("noreg")) {
            return NOREG;
        } else if (statusString.equals("specialreg")) {
            return SPECIALREG;
        } else if (statusString.equals("mediatedreg")) {
            return OPEN;
        } else if (statusString.equals("register")) {
            return OPEN;
        } else if (statusString.equals("waitlist")) {
            return OPEN;
        } else {
            return INACTIVE;
        }
    }
}
