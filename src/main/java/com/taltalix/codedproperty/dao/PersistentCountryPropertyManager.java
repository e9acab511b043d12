/*
 * Binds the generic persistent manager to CountryProperty values of the COUNTRY type with the base
 * category class; all storage work is inherited.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.CountryProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentCountryPropertyManager extends PersistentCodedPropertyManager<CountryProperty, CodedPropertyCategoryBase> {

    public PersistentCountryPropertyManager(CodedPropertyDao<CountryProperty, CodedPropertyCategoryBase> dao, LanguageDao languageDao) {
        super(dao, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.COUNTRY;
    }

    @Override
    public CountryProperty createProperty(Long id, String code) {
        // Builds a plain CountryPropertyImpl from id and code; saving it is a separate
        // persistProperty call.
        return new CountryPropertyImpl(id, code);
    }

}
