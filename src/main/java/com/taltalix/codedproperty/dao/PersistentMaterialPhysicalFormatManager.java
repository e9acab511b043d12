/*
 * Manages MATERIAL coded properties grouped by PhysicalFormat categories: getType reports
 * MATERIAL, getCategoryType reports PHYSICAL_FORMAT, and createProperty builds a
 * MaterialPropertyImpl from an id and code. Lookups and storage are inherited and go through the
 * dao and language dao given to the constructor.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.recordproperty.PhysicalFormat;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentMaterialPhysicalFormatManager
        extends PersistentCodedPropertyManager<MaterialProperty, PhysicalFormat> {
    public PersistentMaterialPhysicalFormatManager(
            CodedPropertyDao<MaterialProperty, PhysicalFormat> dao,
            LanguageDao languageDao) {
        super(dao, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.MATERIAL;
    }

    @Override
    public CodedPropertyCategoryType getCategoryType() {
        return CodedPropertyCategoryType.PHYSICAL_FORMAT;
    }

    @Override
    public MaterialProperty createProperty(Long id, String code) {
        // The third constructor argument is left null.
        return new MaterialPropertyImpl( id, code, null );
    }
}
