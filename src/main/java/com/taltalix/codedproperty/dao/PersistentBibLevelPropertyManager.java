/*
 * Binds the generic persistent manager to BibLevelProperty values of the BIB_LEVEL type with the
 * base category class; all storage work is inherited.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.BibLevelProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentBibLevelPropertyManager extends PersistentCodedPropertyManager<BibLevelProperty, CodedPropertyCategoryBase> {

    public PersistentBibLevelPropertyManager(CodedPropertyDao<BibLevelProperty, CodedPropertyCategoryBase> dao, LanguageDao languageDao) {
        super(dao, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.BIB_LEVEL;
    }

    @Override
    public BibLevelProperty createProperty(Long id, String code) {
        // Builds a plain BibLevelPropertyImpl from id and code; saving it is a separate
        // persistProperty call.
        return new BibLevelPropertyImpl(id, code);
    }

}
