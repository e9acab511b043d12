/*
 * Operations on fixnum properties, each scoped to one validity: counting, the latest modification
 * date, the largest id, lookup by value, saving, and setting descriptions for one value or many
 * values at once.
 */
package com.taltalix.recordproperty.fixnum;

import com.taltalix.translation.IIILanguage;

import java.util.Date;
import java.util.Map;

public interface FixnumPropertyManager
{
    public int getCount(int validity);
    public Date getLastModified(int validity);
    public int findLargestId(int validity);
    public FixnumProperty findPropertyByValue(int validity, short value);
    public void persistProperty(FixnumProperty prop);
    public void setDescriptions(int validity, short value, Map<IIILanguage, String> descs);
    public int updateDescriptions(int validity, Map<Short, Map<IIILanguage, String>> descsByValue);
}
