package com.taltalix.community;

import java.util.HashMap;
import java.util.Map;

/**
 * types of assets for community service
 *
 */
public enum AssetType
{
    BIB("b", "Bib"),
    RESOURCE("e", "Resource"),
    XML("x", "XML Record"),
    PROGRAM("g", "Program Record");


    /**
     * ctor
     *
     * @param access_point
     * @param display_string
     */
    AssetType(String access_point, String display_string)
    {
        m_sCode = access_point;
        m_sName = display_string;
    }

    /**
     * find type by code
     *
     * @param code unique type identifier
     * @return the enum id
     */
    public static AssetType getByCode(String code)
    {
        // Codes match exactly and case-sensitively. An unknown or null code returns null.
        return BY_CODE.get(code);
    }

    public String getCode()
    {
        return m_sCode;
    }

    public String getName()
    {
        return m_sName;
    }

    /**
     * output for logging
     */
    public String toString()
    {
        // Only the code is shown, not the display name.
        return new StringBuilder()
                .append(getClass().getName())
                .append('[')
                .append("code=")
                .append(getCode())
                .append(']')
                .toString();
    }


    /**
     * when fail to find, return null
     */
    private static final Map<String, AssetType> BY_CODE =
            new HashMap<String, AssetType>();

    private String m_sCode;
    private String m_sName;

    /**
     * The map is filled here because enum constructors cannot reach this static map. This block
     * has to stay below the BY_CODE declaration. Codes must be unique, since a repeated code would
     * leave only the last constant reachable.
     */
    static
    {
        AssetType[] allTypes = values();

        for (AssetType type : allTypes)
        {
             BY_CODE.put(type.getCode(), type);
        }
    }
}
