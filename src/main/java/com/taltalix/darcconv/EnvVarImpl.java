/*
 * Wraps an environment variable element as a name and value pair; the name is read-only and
 * setValue rewrites the value attribute in place.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.EnvVar;

import nu.xom.Element;

class EnvVarImpl
    extends BaseImpl
    implements EnvVar
{
    EnvVarImpl(Element elem)
    {
        super(elem); 
    }

    public String getName()
    {
        return getAttributeValue("name");
    }

    public String getValue()
    {
        return getAttributeValue("value");
    }

    public void setValue(String value)
    {
        setAttributeValue("value", value);
    }
}
