/*
 * Coded property stub fixed to the ACQTYPE type; id, code and descriptions pass unchanged to
 * CodedPropertyStub, which stores them.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.AcqTypeProperty;
import com.taltalix.recordproperty.CodedPropertyType;

import java.util.Map;

public class AcqTypePropertyStub extends CodedPropertyStub implements AcqTypeProperty
{
    public AcqTypePropertyStub(Long id, String code, Map<String,String> descriptions)
    {
        super(CodedPropertyType.ACQTYPE, id, code, descriptions);
    }
}
