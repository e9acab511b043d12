/*
 * Coded property stub fixed to the BILLING_LOCATION type; id, code and descriptions pass unchanged
 * to CodedPropertyStub, which stores them as given.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.BillingLocationProperty;
import com.taltalix.recordproperty.CodedPropertyType;

import java.util.Map;

public class BillingLocationPropertyStub extends CodedPropertyStub implements BillingLocationProperty
{
    public BillingLocationPropertyStub(Long id, String code, Map<String,String> descriptions)
    {
        super(CodedPropertyType.BILLING_LOCATION, id, code, descriptions);
    }
}
