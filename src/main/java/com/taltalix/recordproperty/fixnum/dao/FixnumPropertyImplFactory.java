/*
 * Factory tied to FixnumPropertyImpl. It lets code outside this package refer to that
 * package-private class in queries and create new, unsaved instances of it.
 */
package com.taltalix.recordproperty.fixnum.dao;

import com.taltalix.recordproperty.fixnum.FixnumProperty;
import com.taltalix.recordproperty.fixnum.FixnumPropertyFactory;

public class FixnumPropertyImplFactory
    implements FixnumPropertyFactory
{
    public Class getImplClass()
    {
        return FixnumPropertyImpl.class;
    }

    public FixnumProperty createProperty(int validity, short value)
    {
        return new FixnumPropertyImpl(validity, value);
    }
}
