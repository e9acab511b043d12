/*
 * Binds the generic persistent manager to FirmProperty values of the FIRM type with the base
 * category class; all storage work is inherited.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FirmProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentFirmPropertyManager extends PersistentCodedPropertyManager<FirmProperty, CodedPropertyCategoryBase> {

    public PersistentFirmPropertyManager(CodedPropertyDao<FirmProperty, CodedPropertyCategoryBase> dao, LanguageDao languageDao) {
        super(dao, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.FIRM;
    }

    @Override
    public FirmProperty createProperty(Long id, String code) {
        // Trims surrounding whitespace from the code, so " F1 " becomes "F1"; a null code throws
        // NullPointerException here.
        return new FirmPropertyImpl(id, code.trim());
    }

}
