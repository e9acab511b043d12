/*
 * Holds one revision file's name, description, file count and record-type character, set once in
 * the constructor and read through getters; it has no setters or equals override, so entries
 * compare by identity.
 */
package com.taltalix.revfile;

public class
RevFileListEntry
{
    public static final String  VERSION = "320@(#) RevFileListEntry.java 320.1@(#) 12/5/05 16:40:58";
    private String              m_sName;
    private String              m_sDescription;
    private int                 m_nFileCount;
    /**
     * Only one character; the proxy stores the first character of the server's record-type field
     * here.
     */
    private char                m_cRecType;
    
    public
    RevFileListEntry(
        String                  sName,
        String                  sDescription,
        int                     nFileCount,
        char                    cRecType )
    {
        m_sName         = sName;
        m_sDescription  = sDescription;
        m_nFileCount    = nFileCount;
        m_cRecType      = cRecType;
    }
    
    public String
    getName()
    {
        return m_sName;
    }
    
    public String
    getDescription()
    {
        return m_sDescription;
    }
    
    public int
    getFileCount()
    {
        return m_nFileCount;
    }
    
    public char
    getRecType()
    {
        return m_cRecType;
    }
}
