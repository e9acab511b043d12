/*
 * Collects revision file entries without repeats and keeps an XML string alongside them.
 */
package com.taltalix.revfile;

import java.util.ArrayList;
import java.util.List;

public class
RevFileList
{
    public static final String  VERSION = "320@(#) RevFileList.java 320.1@(#) 12/5/05 16:40:56";
    private List                m_vRevFiles     = new ArrayList();
    private String              m_sXML;

    public
    RevFileList()
    {
    }

    public void
    setXML( String sXML )
    {
        m_sXML      = sXML;
    }

    public void
    addRevFile( RevFileListEntry            revFile )
    {
        // RevFileListEntry keeps Object's equals, so only the same instance counts as a repeat.
        if ( m_vRevFiles.contains( revFile ) == false )
            m_vRevFiles.add( revFile );
    }

    public List
    getRevFileList()
    {
        // Returns the backing list; adding through it skips the repeat check.
        return m_vRevFiles;
    }

    public String
    getXML()
    {
        return m_sXML;
    }
}
