/*
 * Binds the generic persistent manager to ClaimActionProperty values of the CLAIMACTION type with
 * the base category class; all storage work is inherited.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.ClaimActionProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentClaimActionPropertyManager extends PersistentCodedPropertyManager<ClaimActionProperty, CodedPropertyCategoryBase> {

    public PersistentClaimActionPropertyManager(CodedPropertyDao<ClaimActionProperty, CodedPropertyCategoryBase> dao, LanguageDao languageDao) {
        super(dao, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.CLAIMACTION;
    }

    @Override
    public ClaimActionProperty createProperty(Long id, String code) {
        // Builds a plain ClaimActionPropertyImpl from id and code; saving it is a separate
        // persistProperty call.
        return new ClaimActionPropertyImpl(id, code);
    }

}
