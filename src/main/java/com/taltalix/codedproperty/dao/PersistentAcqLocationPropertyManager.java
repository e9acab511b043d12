/*
 * Binds the generic persistent manager to AcqLocationProperty values of the ACQLOCATION type with
 * the base category class; all storage work is inherited.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.AcqLocationProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentAcqLocationPropertyManager extends PersistentCodedPropertyManager<AcqLocationProperty, CodedPropertyCategoryBase> {

    public PersistentAcqLocationPropertyManager(CodedPropertyDao<AcqLocationProperty, CodedPropertyCategoryBase> dao, LanguageDao languageDao) {
        super(dao, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.ACQLOCATION;
    }

    @Override
    public AcqLocationProperty createProperty(Long id, String code) {
        // Builds a plain AcqLocationPropertyImpl from id and code; saving it is a separate
        // persistProperty call.
        return new AcqLocationPropertyImpl(id, code);
    }

}
