/*
 * Coded property of the MBLOCK type whose identity is its code alone; all construction is passed
 * on to CodedPropertyBase.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.NotificationMediumProperty;
import com.taltalix.translation.dao.LanguageDao;

public class NotificationMediumPropertyImpl extends CodedPropertyBase implements NotificationMediumProperty {

    NotificationMediumPropertyImpl() {
    }

    NotificationMediumPropertyImpl(Long id, String code) {
        super(id, code);
    }

    public NotificationMediumPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
        super(codedProperty, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.MBLOCK;
    }

    @Override
    public boolean equals(Object o) {
        // Accepts any NotificationMediumProperty implementation, not only this class, and compares
        // codes; getCode must be non-null here, as hashCode also requires.
        if (o instanceof NotificationMediumProperty) {
            return this.getCode().equals(((NotificationMediumProperty) o).getCode());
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
