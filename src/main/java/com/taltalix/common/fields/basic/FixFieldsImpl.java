/*
 * Collects fixed-length fields under one tag and presents the whole collection as a single
 * variable field, so it can stand among var fields and be visited. Its var-field accessors return
 * fixed neutral values, such as zero, false and an empty content string. Visiting calls
 * visitVarField, and startVisitor hands the visitor an iterator over the contained fixed fields.
 */
package com.taltalix.common.fields.basic;

import com.taltalix.common.fields.ElementSpecIterable;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldSpec;

import java.util.List;
import java.util.Vector;

class FixFieldsImpl
    implements FieldSpec.Var, ElementSpecIterable, ElementVisitor.Visitable
{
    private char tag;
    private List fixFields;

    FixFieldsImpl (char tag)
    {
        this.tag = tag;
        fixFields = new Vector();
    }

    /**
     * Linear scan in insertion order: the first field with the fixnum wins, so a later duplicate
     * is never returned. Returns null when none matches.
     */
    FieldSpec.Fix getField (int fixnum)
    {
        FieldSpec.Fix ffld = null;
        ElementSpecIterator i = iterator();
        while (i.hasNext())
        {
            FieldSpec.Fix fix = (FieldSpec.Fix)i.next();
            if (fix.getFixnum() == fixnum)
            {
                ffld = fix;
                break;
            }
        }
        return ffld;
    }

    public char getTag()
    {
        return tag;
    }

    public byte getOccNumber()
    {
        return 0;
    }

    public boolean isFixFields()
    {
        return true;
    }

    public boolean isMARC()
    {
        return false;
    }

    public int getMARCTag()
    {
        return 0;
    }

    public char getMARCIndicator1()
    {
        return (char)0;
    }

    public char getMARCIndicator2()
    {
        return (char)0;
    }

    public boolean isUserCreated()
    {
        return false;
    }

    public boolean isSystemGenerated()
    {
        return false;
    }

    public String getContent()
    {
        return "";
    }

    public ElementSpecIterator iterator()
    {
        return new BasicElementSpecIterator (fixFields.iterator());
    }

    public void accept (ElementVisitor visitor)
    {
        visitor.visitVarField (this);
    }

    public void startVisitor (ElementVisitor visitor)
    {
        visitor.setFixFields (iterator());
    }

    /**
     * Appends at the end without checking for a duplicate fixnum.
     */
    void addField (FieldSpec.Fix fld)
    {
        fixFields.add (fld);
    }
}
