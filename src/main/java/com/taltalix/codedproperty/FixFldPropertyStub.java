/*
 * Fixed-field coded property: adds a tag character, an enabled flag and a field type to the
 * CodedPropertyStub fields, and derives a record type from the tag.
 */
package com.taltalix.codedproperty;

import com.google.common.base.Optional;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FixFldProperty;

import java.util.Map;

public class FixFldPropertyStub extends CodedPropertyStub implements FixFldProperty
{
    protected Character tag;
    /**
     * Starts true, but the long constructor overwrites it with its argument, so passing null there
     * leaves it null.
     */
    protected Boolean enabled = true;
    private Character fieldType;

    public FixFldPropertyStub(Long id, String code, Map<String,String> descriptions)
    {
        super(CodedPropertyType.FIXFLD, id, code, descriptions);
    }

    public FixFldPropertyStub(Long id, String code, Map<String, String> descriptions,
                              Character tag, Boolean enabled, Character fieldType)
    {
        this(id, code, descriptions);
        this.tag = tag;
        this.enabled = enabled;
        this.fieldType = fieldType;
    }
    
    public Character getRecordType()
    {
        // Only tag '%' maps to record type 'a', and any other tag gives null. A null tag, as after
        // the short constructor, throws NullPointerException here.
        if (this.tag.equals(Character.valueOf('%')))
        {
            return Character.valueOf('a');
        }
        else
        {
            return null;
        }
    }

    public Character getTag()
    {
        return tag;
    }

    public void setTag(Character tag)
    {
        this.tag = tag;
    }
    
    public Boolean isEnabled()
    {
        return this.enabled;
    }
    
    public void setEnabled(Boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public Optional<Character> fieldType() {
        // Absent when fieldType is null, and present with the character otherwise.
        return Optional.fromNullable(fieldType);
    }

    @Override
    public Character getFieldType() {
        return fieldType;
    }

    public void setFieldType(Character fieldType) {
        this.fieldType = fieldType;
    }
}
