package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.CountryProperty;

import java.util.Map;

public class CountryPropertyStub extends CodedPropertyStub implements CountryProperty
{
    public CountryPropertyStub(Long id, String code, Map<String,String> descriptions)
    {
        // The code is trimmed before it is stored. A null code throws NullPointerException.
        super(CodedPropertyType.COUNTRY, id, code.trim(), descriptions);
    }
}
