/*
 * Binds the generic persistent manager to AgencyProperty values of the AGENCY type with the base
 * category class; all storage work is inherited.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.AgencyProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentAgencyPropertyManager extends PersistentCodedPropertyManager<AgencyProperty, CodedPropertyCategoryBase> {

    public PersistentAgencyPropertyManager(CodedPropertyDao<AgencyProperty, CodedPropertyCategoryBase> dao, LanguageDao languageDao) {
        super(dao, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.AGENCY;
    }

    @Override
    public AgencyProperty createProperty(Long id, String code) {
        // Builds a plain AgencyPropertyImpl from id and code; saving it is a separate
        // persistProperty call.
        return new AgencyPropertyImpl(id, code);
    }

}
