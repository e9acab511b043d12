/*
 * Holds one saved list's name, its boollist, a record type and a template flag. Every constructor
 * funnels into the four-argument one, and there are two ways to duplicate an info that differ in
 * how deep they copy.
 */
package com.taltalix.bool;

import com.taltalix.record.RecordType;

public class boollistinfo
{
    private String m_sName;
    private boollist m_List;
    private RecordType m_rectype;
    private boolean m_bTemplate = false;

    public boollistinfo()
    {
        this( null, null, null, null);
    }

    public boollistinfo( String sName)
    {
        this( sName, null, null, null);
    }

    public boollistinfo( String sName, boollist list)
    {
        this( sName, list, null, null);
    }

    public boollistinfo( String sName, boollist list, boolean bTemplate)
    {
        this( sName, list, null, null);
        m_bTemplate = bTemplate;
    }

    public boollistinfo( String sName, boolean bTemplate)
    {
        this( sName, null, null, null);
        m_bTemplate = bTemplate;
    }

    /**
     * The record type goes through setRecordType, so a null becomes RecordType.BIB; the template
     * flag starts false unless a constructor taking bTemplate sets it afterwards.
     */
    public boollistinfo( String sName, boollist list, String sRange, RecordType rectype)
    {
        m_sName = sName;
        m_List = list;
        setRecordType( rectype);
    }

    /**
     * Shallow copy: the copy holds the same boollist object as info, and a null record type in
     * info comes back as BIB through the constructor.
     */
    public static boollistinfo newInstance( boollistinfo info)
    {
        boollistinfo copy = new boollistinfo( info.getName(),
                info.getList(), ""/*range*/, info.getRecordType());
        copy.setTemplate( info.isTemplate());
        return copy;
    }

    public String getName()
    {
        return m_sName;
    }

    public void setName( String sName)
    {
        m_sName = sName;
    }

    public boollist getList()
    {
        return m_List;
    }


    public void setList( boollist list)
    {
        m_List = list;
    }

    public RecordType getRecordType() { return m_rectype; }
    public void clearRecordType() { m_rectype = null; }
    public void setRecordType( RecordType rectype)
    {
        m_rectype = ( rectype != null) ? rectype : RecordType.BIB;
    }

    public boolean isTemplate()
    {
        return m_bTemplate;
    }

    public void setTemplate( boolean b)
    {
        if ( isTemplate() != b)
            m_bTemplate = b;
    }

    /**
     * Needs a non-null list; the no-argument and name-only constructors leave it null.
     */
    public String toString()
    {
        return m_sName + ", list: " + m_List.toString() + ", template: " + m_bTemplate;
    }

    /**
     * Returns a copy of this info with its own copy of this info's list
     */
    public Object clone()
    {
        // The record type field is copied directly, so a type cleared with clearRecordType stays
        // null here, unlike in newInstance; a non-null list is required for getList().clone().
        boollistinfo listInfo = new boollistinfo( getName(), (boollist) getList().clone());
        listInfo.m_rectype = m_rectype;
        listInfo.m_bTemplate = m_bTemplate;
        return listInfo;
    }

}
