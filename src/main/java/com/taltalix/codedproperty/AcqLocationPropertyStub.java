/*
 * Coded property stub fixed to the ACQLOCATION type; id, code and descriptions pass unchanged to
 * CodedPropertyStub, which stores them.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.AcqLocationProperty;
import com.taltalix.recordproperty.CodedPropertyType;

import java.util.Map;

public class AcqLocationPropertyStub extends CodedPropertyStub implements AcqLocationProperty
{
    public AcqLocationPropertyStub(Long id, String code, Map<String,String> descriptions)
    {
        super(CodedPropertyType.ACQLOCATION, id, code, descriptions);
    }
}
