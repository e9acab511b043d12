/*
 * Coded property of the ORDERNOTE type whose identity is its code alone; all construction is
 * passed on to CodedPropertyBase.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderNoteProperty;
import com.taltalix.translation.dao.LanguageDao;

public class OrderNotePropertyImpl extends CodedPropertyBase implements OrderNoteProperty {

    OrderNotePropertyImpl() {
    }

    OrderNotePropertyImpl(Long id, String code) {
        super(id, code);
    }

    public OrderNotePropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
        super(codedProperty, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.ORDERNOTE;
    }

    @Override
    public boolean equals(Object o) {
        // Accepts any OrderNoteProperty implementation, not only this class, and compares codes;
        // getCode must be non-null here, as hashCode also requires.
        if (o instanceof OrderNoteProperty) {
            return this.getCode().equals(((OrderNoteProperty) o).getCode());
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
