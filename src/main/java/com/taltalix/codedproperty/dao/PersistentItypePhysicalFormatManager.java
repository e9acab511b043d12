/*
 * Manages ITYPE coded properties grouped by PhysicalFormat categories: getType and getCategoryType
 * report ITYPE and PHYSICAL_FORMAT, and createProperty builds an ItypePropertyImpl from an id and
 * code. Persistence and language handling are inherited, using the dao and language dao given to
 * the constructor.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;
import com.taltalix.recordproperty.PhysicalFormat;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentItypePhysicalFormatManager
        extends PersistentCodedPropertyManager<ItypeProperty, PhysicalFormat> {
    public PersistentItypePhysicalFormatManager(
            CodedPropertyDao<ItypeProperty, PhysicalFormat> dao,
            LanguageDao languageDao) {
        super(dao, languageDao);
    }

    @Override
    public CodedPropertyType getType() {
        return CodedPropertyType.ITYPE;
    }

    @Override
    public CodedPropertyCategoryType getCategoryType() {
        return CodedPropertyCategoryType.PHYSICAL_FORMAT;
    }

    @Override
    public ItypeProperty createProperty(Long id, String code) {
        // The third constructor argument stays null.
        return new ItypePropertyImpl( id, code, null );
    }
}
