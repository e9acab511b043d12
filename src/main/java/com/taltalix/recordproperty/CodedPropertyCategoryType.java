/*
 * Enumerates category kinds, each tied to a lowercase name string. A static map built once at
 * class load turns a name back into its constant, and toString wraps the name in the class name.
 */
package com.taltalix.recordproperty;

import java.util.HashMap;
import java.util.Map;

public enum CodedPropertyCategoryType
{
    NO_CATEGORY("no_category"),
    MATERIAL_CATEGORY("material_category"),
    PTYPE_CATEGORY("ptype_category"),
    ITYPE_CATEGORY("itype_category"),
    PHYSICAL_FORMAT("physical_format"),
    TARGET_AUDIENCE("target_audience"),
    COLLECTION("collection");

    /**
     * Reverse index from name string to constant. It is filled once and never changed afterwards.
     */
    private static final Map<String, CodedPropertyCategoryType> TYPE_MAP;
    
    static {
        // This static block runs after every constant has been constructed, so values() here
        // already returns all seven.
        TYPE_MAP = new HashMap<String, CodedPropertyCategoryType>();
        CodedPropertyCategoryType[] allTypes = CodedPropertyCategoryType.values();
        for (CodedPropertyCategoryType type : allTypes) {
            TYPE_MAP.put(type.getName(), type);
        }
    }

    private String m_sName;

    private CodedPropertyCategoryType(String in_sName) {
        m_sName = in_sName;
    }

    /**
     * Returns null for an unknown or null name. The match is exact and case-sensitive, so
     * "collection" gives COLLECTION but "COLLECTION" gives null.
     */
    public static CodedPropertyCategoryType findTypeByName(String in_sName) {
        return TYPE_MAP.get(in_sName);
    }

    public String getName() {
        return m_sName;
    }

    /**
     * Produces, for example, com.taltalix.recordproperty.CodedPropertyCategoryType[collection]; use
     * getName() for the bare name.
     */
    public String toString() {
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(getClass().getName());
        sbResult.append('[');
        sbResult.append(getName());
        sbResult.append(']');
        return sbResult.toString();
    }

}
