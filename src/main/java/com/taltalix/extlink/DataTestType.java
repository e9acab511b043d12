/*
 * Enumerates four data test kinds, each with a code, a display name and a description, and looks
 * kinds up by code through a static map.
 */
package com.taltalix.extlink;

import java.util.HashMap;
import java.util.Map;

public enum DataTestType {
    BOOL("bool", "Bool Query", "Record content"),
    MATCH("match", "Match Data", "Match in coverage database"),
    REGEX("regex", "Regular Expression", "Check data in field(s)"),
    FIELD("no_field", "Field Not Present", "Check for field");

    /**
     * Keys are codes, not constant names: FIELD is stored under "no_field", not "field".
     */
    private static final Map<String, DataTestType> BY_CODE = new HashMap<String, DataTestType>();

    private String m_sCode;

    private String m_sName;

    private String m_sDescription;

    private DataTestType(String sCode, String sName, String sDesc) {
        m_sCode = sCode;
        m_sName = sName;
        m_sDescription = sDesc;
    }

    static {
        // Done here rather than in the constructor, since Java forbids an enum constructor from
        // using the enum's non-constant static fields.
        final DataTestType[] allTypes = DataTestType.values();
        for (DataTestType type : allTypes) {
            BY_CODE.put(type.getCode(), type);
        }
    }

    /**
     * Returns null for an unknown code, for null and for a constant name: getByCode("field") is
     * null, while getByCode("no_field") is FIELD.
     */
    public static DataTestType getByCode(String sCode) {
        return BY_CODE.get(sCode);
    }

    public String getCode() {
        return m_sCode;
    }

    public String getName() {
        return m_sName;
    }

    public String getDescription() {
        return m_sDescription;
    }

    /**
     * Adds the description, for example com.taltalix.extlink.DataTestType[code=bool;description=Record
     * content].
     */
    public String toString() {
        return new StringBuilder().append(getClass().getName()).append('[').append("code=").append(getCode()).append(";description=").append(getDescription()).append(']').toString();
    }
}
