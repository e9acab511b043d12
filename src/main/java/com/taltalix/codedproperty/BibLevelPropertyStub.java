/*
 * Coded property stub fixed to the BIB_LEVEL type; id, code and descriptions pass unchanged to
 * CodedPropertyStub, which stores them.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.BibLevelProperty;
import com.taltalix.recordproperty.CodedPropertyType;

import java.util.Map;

public class BibLevelPropertyStub extends CodedPropertyStub implements BibLevelProperty
{
    public BibLevelPropertyStub(Long id, String code, Map<String,String> descriptions)
    {
        super(CodedPropertyType.BIB_LEVEL, id, code, descriptions);
    }
}
