/*
 * Binds the generic persistent manager to AcqTypeProperty values of the ACQTYPE type with the base
 * category class; all storage work is inherited.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.AcqTypeProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentAcqTypePropertyManager extends PersistentCodedPropertyManager<AcqTypeProperty, CodedPropertyCategoryBase> {

    public PersistentAcqTypePropertyManager(CodedPropertyDao<AcqTypeProperty, CodedPropertyCategoryBase> dao, LanguageDao languageDao) {
        super(dao, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.ACQTYPE;
    }

    @Override
    public AcqTypeProperty createProperty(Long id, String code) {
        // Builds a plain AcqTypePropertyImpl from id and code; saving it is a separate
        // persistProperty call.
        return new AcqTypePropertyImpl(id, code);
    }

}
