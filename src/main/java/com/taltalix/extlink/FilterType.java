/*
 * Enumerates four filter kinds, each with a code and a display name, and finds kinds by code
 * through a static map.
 */
package com.taltalix.extlink;

import java.util.HashMap;
import java.util.Map;

public enum FilterType {
    EXTERNAL("external_origin", "Link Resolver Origin"),
    MIL("mil_origin", "Millennium Staff Modules"),
    NETWORK("network", "Network Access"),
    WEBPAC("webpac", "WebPAC/Encore");

    /**
     * Keys are codes, not constant names: EXTERNAL is stored under "external_origin" and MIL under
     * "mil_origin".
     */
    private static final Map<String, FilterType> BY_CODE = new HashMap<String, FilterType>();

    private String m_sCode;

    private String m_sName;

    private FilterType(String sCode, String sName) {
        m_sCode = sCode;
        m_sName = sName;
    }

    static {
        // Done in a static block because an enum constructor may not use non-constant static
        // fields like BY_CODE.
        final FilterType[] allTypes = FilterType.values();
        for (FilterType type : allTypes) {
            BY_CODE.put(type.getCode(), type);
        }
    }

    /**
     * Returns null for null, for unknown codes and for constant names, for example
     * getByCode("MIL").
     */
    public static FilterType getByCode(String sCode) {
        return BY_CODE.get(sCode);
    }

    public String getCode() {
        return m_sCode;
    }

    public String getName() {
        return m_sName;
    }

    /**
     * Holds only the class name and code, for example
     * com.taltalix.extlink.FilterType[code=external_origin].
     */
    public String toString() {
        return new StringBuilder().append(getClass().getName()).append('[').append("code=").append(getCode()).append(']').toString();
    }
}
