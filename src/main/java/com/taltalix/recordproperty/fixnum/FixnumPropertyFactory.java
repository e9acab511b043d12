/*
 * Names the concrete property class used in queries, and builds new properties from a validity and
 * a value.
 */
package com.taltalix.recordproperty.fixnum;

public interface FixnumPropertyFactory
{
    public Class getImplClass();
    public FixnumProperty createProperty(int validity, short value);
}
