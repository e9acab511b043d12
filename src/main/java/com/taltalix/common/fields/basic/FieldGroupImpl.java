/*
 * Keeps an ordered list of variable fields together with a constraint that decides which tags
 * belong to the group, and offers the list for iteration and visiting. Positional lookups match
 * fields by object identity, not equality, so only the exact stored instance is found. When the
 * reference field is absent, the positional edit methods return null instead of throwing and leave
 * the list unchanged.
 */
package com.taltalix.common.fields.basic;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldGroupSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.record.RecordType;

import java.util.List;
import java.util.Vector;

/**
 * basic implementation of a group of fields.  maintains the constraint
 * and fields in the group.
 */
class FieldGroupImpl implements ElementSpec, FieldGroupSpec, ElementVisitor.Visitable
{
    private FieldGroupSpec.Constraint constraint;
    private List fields;

    private FieldGroupImpl (FieldGroupSpec.Constraint constraint)
    {
        this.constraint = constraint;
        // A Vector keeps insertion order, and the positional methods rely on that order.
        fields = new Vector();
    }

    static FieldGroupImpl create (RecordType rectype, char tag)
    {
        return new FieldGroupImpl (FieldGroupSpec.Constraint.create (rectype, tag));
    }

    /**
     * A group has no content of its own, only its member fields.
     */
    public String getContent()
    {
        return null;
    }

    public boolean contains (char tag)
    {
        return constraint.contains (tag);
    }

    public boolean containsFixFields()
    {
        return constraint.containsFixFields();
    }

    public ElementSpecIterator iterator()
    {
        return new BasicElementSpecIterator (fields.iterator());
    }

    /**
     * callback from visitor
     */
    public void accept (ElementVisitor visitor)
    {
        visitor.visitFieldGroup (this);
    }

    public void startVisitor (ElementVisitor visitor)
    {
        visitor.setVarFields (iterator());
    }

    /**
     * Compares with ==, returns the first matching index, and returns -1 for null or an absent
     * field.
     */
    private int indexOf (FieldSpec.Var fld)
    {
        if (fld == null)
            return -1;
        int index = -1;
        int cnt = fields.size();
        for (int i = 0; i < cnt; i++)
        {
            if (fields.get(i) == fld)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    boolean contains (FieldSpec.Var fld)
    {
        return (indexOf (fld) > -1);
    }

    FieldSpec.Var addField (FieldSpec.Var fld)
    {
        return addFieldBefore (fld, null);
    }

    /**
     * A null before appends at the end. An unknown before adds nothing and returns null.
     */
    FieldSpec.Var addFieldBefore (FieldSpec.Var fld, FieldSpec.Var before)
    {
        if ( before != null)
        {
            int index = indexOf (before);
            if (index > -1)
                fields.add (index, fld);
            else
                return null;
        }
        else
            fields.add (fld);
        return fld;
    }

    /**
     * A null after inserts at the front, the opposite of addFieldBefore; for example, [a, b] with
     * a null after becomes [x, a, b].
     */
    FieldSpec.Var addFieldAfter (FieldSpec.Var fld, FieldSpec.Var after)
    {
        if ( after != null)
        {
            int index = indexOf (after);
            if (index > -1)
                fields.add (index + 1, fld);
            else
                return null;
        }
        else
            fields.add (0, fld);
        return fld;
    }

    FieldSpec.Var removeField (FieldSpec.Var fld)
    {
        int index = indexOf (fld);
        if (index > -1)
            fields.remove (index);
        else
            return null;
        return fld;
    }
    /**
     * Removing and then adding at the same index keeps the position, so [a, b, c] with b replaced
     * by x becomes [a, x, c].
     */
    FieldSpec.Var replaceField (FieldSpec.Var newFld, FieldSpec.Var oldFld)
    {
        int index = indexOf (oldFld);
        if (index < 0)
            return null;
        fields.remove (index);
        fields.add (index, newFld);
        return newFld;
    }

}
