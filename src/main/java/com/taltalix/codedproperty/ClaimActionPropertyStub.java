/*
 * Coded property stub fixed to the CLAIMACTION type; id, code and descriptions pass unchanged to
 * CodedPropertyStub, which stores them as given.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.ClaimActionProperty;
import com.taltalix.recordproperty.CodedPropertyType;

import java.util.Map;

public class ClaimActionPropertyStub extends CodedPropertyStub implements ClaimActionProperty
{
    public ClaimActionPropertyStub(Long id, String code, Map<String,String> descriptions)
    {
        super(CodedPropertyType.CLAIMACTION, id, code, descriptions);
    }
}
