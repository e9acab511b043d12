/*
 * Manages MATERIAL coded properties under MaterialPropertyCategoryImpl categories and overrides
 * updateMaterialProperty to edit the stored record in place. It loads the stored property by the
 * incoming code, copies the incoming values onto it with the language dao's help, and writes it
 * back through the coded-property dao.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentMaterialPropertyManager extends PersistentCodedPropertyManager<MaterialProperty, MaterialPropertyCategoryImpl> {
    private MaterialPropertyDao materialPropertyDao;

	public PersistentMaterialPropertyManager(
			CodedPropertyDao<MaterialProperty, MaterialPropertyCategoryImpl> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

    public void setMaterialPropertyDao(MaterialPropertyDao materialPropertyDao) {
        this.materialPropertyDao = materialPropertyDao;
    }

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.MATERIAL;
	}

	@Override
	public CodedPropertyCategoryType getCategoryType() {
		return CodedPropertyCategoryType.MATERIAL_CATEGORY;
	}

	@Override
	public MaterialProperty createProperty( Long id, String code ) {
		return new MaterialPropertyImpl( id, code, null );
	}

    @Override
    public void updateMaterialProperty(MaterialProperty materialProperty) {
        try {
            // The incoming code must match a stored property; a null lookup throws
            // NullPointerException on the next line, which is logged and rethrown like any other
            // runtime failure, so callers still see it.
            MaterialPropertyImpl dbMatType = (MaterialPropertyImpl) getCodedPropertyDao().findPropertyByCode(materialProperty.getCode());
            dbMatType.copyToDbObject(materialProperty, getLanguageDao());
            getCodedPropertyDao().updateMaterialProperty(dbMatType);
        } catch (RuntimeException ex) {
            logger.error("PersistentMaterialPropertyManager.updateMaterialProperty: " + ex.getMessage(), ex);
            throw ex;
        }
    }
}
