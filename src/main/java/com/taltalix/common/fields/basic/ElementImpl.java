/*
 * Base class for field elements, storing the owner object that record methods compare by identity.
 */
package com.taltalix.common.fields.basic;

import com.taltalix.common.fields.ElementSpec;

abstract class ElementImpl implements ElementSpec
{
    private Object owner;

    protected ElementImpl (Object owner)
    {
        this.owner = owner;
    }

    Object getOwner()
    {
        return owner;
    }
}
