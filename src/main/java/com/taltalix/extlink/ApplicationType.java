/*
 * Enumerates three application types, each with a short code and a display name, and maps codes
 * back to constants through a static lookup table.
 */
package com.taltalix.extlink;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of applications which use the extlink database.
 */
public enum ApplicationType {
    WBLR("wblr", "WebBridge LR"),
    PFPRO("pfpro", "PathFinder Pro"),
    CCC("ccc", "Content Cafe Connection");

    /**
     * Filled once by the static block; keys are codes such as "pfpro", not constant names.
     */
    private static final Map<String, ApplicationType> BY_CODE = new HashMap<String, ApplicationType>();

    private String m_sCode;

    private String m_sName;

    private ApplicationType(String sCode, String sName) {
        m_sCode = sCode;
        m_sName = sName;
    }

    static {
        // Done here rather than in the constructor, since Java forbids an enum constructor from
        // using the enum's non-constant static fields such as BY_CODE.
        final ApplicationType[] allTypes = ApplicationType.values();
        for (ApplicationType type : allTypes) {
            BY_CODE.put(type.getCode(), type);
        }
    }

    /**
     * Exact, case-sensitive lookup: "ccc" gives CCC, while "CCC", an unknown code or null gives
     * null.
     */
    public static ApplicationType getByCode(String sCode) {
        return BY_CODE.get(sCode);
    }

    public String getCode() {
        return m_sCode;
    }

    public String getName() {
        return m_sName;
    }

    /**
     * Holds only the class name and code, for example com.taltalix.extlink.ApplicationType[code=wblr],
     * and not the display name.
     */
    public String toString() {
        return new StringBuilder().append(getClass().getName()).append('[').append("code=").append(getCode()).append(']').toString();
    }
}
