/*
 * Coded property stub fixed to the AGENCY type; id, code and descriptions pass unchanged to
 * CodedPropertyStub, which stores them.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.AgencyProperty;
import com.taltalix.recordproperty.CodedPropertyType;

import java.util.Map;

public class AgencyPropertyStub extends CodedPropertyStub implements AgencyProperty
{
    public AgencyPropertyStub(Long id, String code, Map<String,String> descriptions)
    {
        super(CodedPropertyType.AGENCY, id, code, descriptions);
    }
}
