/*
 * A byte property tagged with an integer validity, which the DAO queries filter by.
 */
package com.taltalix.recordproperty.fixnum;

import com.taltalix.recordproperty.ByteProperty;

public interface FixnumProperty
    extends ByteProperty
{
    public int getValidity();
}
