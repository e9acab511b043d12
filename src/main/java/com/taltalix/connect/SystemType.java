/*
 * Defines a fixed set of named system kinds as shared constants. The constructor is private, so no
 * other instances can be made outside this class, and constants can be compared with ==.
 */
package com.taltalix.connect;

public final class SystemType
{
    public static final SystemType MILLENNIUM = new SystemType("Millennium");
    public static final SystemType SIERRA = new SystemType("Sierra");
    public static final SystemType VIA = new SystemType("Via");
    public static final SystemType CONTENT_PRO = new SystemType("Content Pro");
    public static final SystemType DCB = new SystemType("INN-Reach DCB");
    public static final SystemType UNKNOWN = new SystemType("UNKNOWN");

    private String m_sName;

    private SystemType(String sName)
    {
        m_sName = sName;
    }

    public String getName()
    {
        return m_sName;
    }
}
