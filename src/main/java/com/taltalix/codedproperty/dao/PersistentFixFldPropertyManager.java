/*
 * Binds the generic persistent manager to FixFldProperty values of the FIXFLD type with the base
 * category class; all storage work is inherited.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FixFldProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentFixFldPropertyManager extends PersistentCodedPropertyManager<FixFldProperty, CodedPropertyCategoryBase> {

    public PersistentFixFldPropertyManager(CodedPropertyDao<FixFldProperty, CodedPropertyCategoryBase> dao, LanguageDao languageDao) {
        super(dao, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.FIXFLD;
    }

    @Override
    public FixFldProperty createProperty(Long id, String code) {
        // Builds a plain FixFldPropertyImpl from id and code; saving it is a separate
        // persistProperty call.
        return new FixFldPropertyImpl(id, code);
    }

}
