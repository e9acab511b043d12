/*
 * Storage operations for fixnum properties, scoped by validity. createProperty only builds an
 * unsaved instance, which persistProperty then stores, while updateDescriptions applies a map of
 * descriptions keyed by value in bulk and returns a count.
 */
package com.taltalix.recordproperty.fixnum.dao;

import com.taltalix.recordproperty.fixnum.FixnumProperty;
import com.taltalix.translation.IIILanguage;

import java.util.Date;
import java.util.Map;

public interface FixnumPropertyDao
{
    public int findCount(int validity);
    public Date findLastModified(int validity);
    public int findLargestId(int validity);
    public FixnumProperty findPropertyByValue(int validity, short value);
    public FixnumProperty createProperty(int validity, short value);
    public void persistProperty(FixnumProperty prop);
    public int updateDescriptions(int validity, Map<Short, Map<IIILanguage, String>> descsByValue);
}
