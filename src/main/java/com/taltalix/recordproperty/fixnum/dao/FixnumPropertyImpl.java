/*
 * Concrete fixnum property that adds a validity to the byte property and defines equality by
 * validity and value alone.
 */
package com.taltalix.recordproperty.fixnum.dao;

import com.taltalix.recordproperty.dao.BytePropertyImpl;
import com.taltalix.recordproperty.fixnum.FixnumProperty;

class FixnumPropertyImpl
extends BytePropertyImpl
implements FixnumProperty
{
    private int validity;

    /**
     * Leaves validity at 0 and the inherited fields unset.
     */
    protected FixnumPropertyImpl()
    {
    }

    FixnumPropertyImpl(int validity, short value)
    {
        super(value);
        this.validity = validity;
    }

    public int getValidity()
    {
        return validity;
    }

    /**
     * Ignores id and descriptions, so two unsaved instances with the same validity and value are
     * equal.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof FixnumPropertyImpl)
        {
            FixnumPropertyImpl prop = (FixnumPropertyImpl)obj;
            return prop.getValidity() == getValidity()
                && prop.getValue() == getValue();
        }
        return false;
    }

    public int hashCode()
    {
        // Built from the same two fields as equals, so equal objects hash alike; for example,
        // validity 3 and value 2 give 3 + 74 = 77.
        return getValidity() + 37 * getValue();
    }
}
