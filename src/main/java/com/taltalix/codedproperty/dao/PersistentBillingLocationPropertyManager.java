/*
 * Binds the generic persistent manager to BillingLocationProperty values of the BILLING_LOCATION
 * type with the base category class; all storage work is inherited.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.BillingLocationProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentBillingLocationPropertyManager extends PersistentCodedPropertyManager<BillingLocationProperty, CodedPropertyCategoryBase> {

    public PersistentBillingLocationPropertyManager(CodedPropertyDao<BillingLocationProperty, CodedPropertyCategoryBase> dao, LanguageDao languageDao) {
        super(dao, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.BILLING_LOCATION;
    }

    @Override
    public BillingLocationProperty createProperty(Long id, String code) {
        // Builds a plain BillingLocationPropertyImpl from id and code; saving it is a separate
        // persistProperty call.
        return new BillingLocationPropertyImpl(id, code);
    }

}
