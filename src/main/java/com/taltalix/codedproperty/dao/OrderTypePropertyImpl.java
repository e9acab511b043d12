/*
 * Coded property of the ORDERTYPE type whose identity is its code alone; all construction is
 * passed on to CodedPropertyBase.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderTypeProperty;
import com.taltalix.translation.dao.LanguageDao;

public class OrderTypePropertyImpl extends CodedPropertyBase implements OrderTypeProperty {

    OrderTypePropertyImpl() {
    }

    OrderTypePropertyImpl(Long id, String code) {
        super(id, code);
    }

    public OrderTypePropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
        super(codedProperty, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.ORDERTYPE;
    }

    @Override
    public boolean equals(Object o) {
        // Accepts any OrderTypeProperty implementation, not only this class, and compares codes;
        // getCode must be non-null here, as hashCode also requires.
        if (o instanceof OrderTypeProperty) {
            return this.getCode().equals(((OrderTypeProperty) o).getCode());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the code so that objects equal by code share a hash.
        return this.getCode().hashCode();
    }

}
