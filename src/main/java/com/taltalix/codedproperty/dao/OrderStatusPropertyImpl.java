/*
 * Coded property of the ORDERSTATUS type whose identity is its code alone; all construction is
 * passed on to CodedPropertyBase.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderStatusProperty;
import com.taltalix.translation.dao.LanguageDao;

public class OrderStatusPropertyImpl extends CodedPropertyBase implements OrderStatusProperty {

    OrderStatusPropertyImpl() {
    }

    OrderStatusPropertyImpl(Long id, String code) {
        super(id, code);
    }

    public OrderStatusPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
        super(codedProperty, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.ORDERSTATUS;
    }

    @Override
    public boolean equals(Object o) {
        // Accepts any OrderStatusProperty implementation, not only this class, and compares codes;
        // getCode must be non-null here, as hashCode also requires.
        if (o instanceof OrderStatusProperty) {
            return this.getCode().equals(((OrderStatusProperty) o).getCode());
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
