/*
 * Material coded property with a public flag, a physical format id and a set of per-language facet
 * rows. update copies only the public flag beyond the base fields. copyToDbObject also merges the
 * incoming facet rows into this object's set, matching rows by language code and looking up the
 * language of each new row through the LanguageDao.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.recordproperty.MaterialPropertyName;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.LanguageDao;

import java.util.HashSet;
import java.util.Set;

public class MaterialPropertyImpl extends CodedPropertyBase implements MaterialProperty {
	private boolean isPublic;
	private Long physicalFormatId;
	/**
	 * Package-private and starts as an empty set; copyToDbObject mutates this same instance in
	 * place.
	 */
	Set<MaterialPropertyName> materialPropertyFacets = new HashSet<MaterialPropertyName>();

	MaterialPropertyImpl()	{}

	MaterialPropertyImpl(Long id, String code, Integer displayOrder) {
		super(id, code, displayOrder);
	}

	public MaterialPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	@Override
	public boolean isPublic() {
		return isPublic;
	}

	/**
	 * A null argument leaves the flag as it was, and the flag defaults to false.
	 */
	private void setPublic(Boolean isPublic) {
		if (isPublic != null) {
			this.isPublic = isPublic;
		}
	}

	@Override
	public Long getPhysicalFormatId() {
		return physicalFormatId;
	}

	public void setPhysicalFormatId(Long physicalFormatId) {
		this.physicalFormatId = physicalFormatId;
	}

	@Override
	public void update(CodedProperty codedProperty, LanguageDao languageDao) {
		super.update(codedProperty, languageDao);
		if (codedProperty instanceof MaterialProperty) {
			MaterialProperty matProp = (MaterialProperty)codedProperty;
			this.setPublic(matProp.isPublic());
		}
	}

	public void copyToDbObject(CodedProperty codedProperty, LanguageDao languageDao){
		// Copies the base fields exactly as update does, then merges the facets when the source is
		// a MaterialProperty.
		super.update(codedProperty, languageDao);
		if (codedProperty instanceof MaterialProperty) {
			MaterialProperty matProp = (MaterialProperty)codedProperty;
			this.setPublic(matProp.isPublic());
			Set<MaterialPropertyName> dbMatFacets = this.getMaterialPropertyFacets();
			Set<MaterialPropertyName> inMatFacets = matProp.getMaterialPropertyFacets();
			Set<MaterialPropertyName> newFacets = new HashSet<MaterialPropertyName>();
			// Locate and update facet texts
			for (MaterialPropertyName dbNameRow:dbMatFacets ){
				for (MaterialPropertyName inNameRow:inMatFacets){
					// Only the facet text of an existing row is overwritten; if two incoming rows
					// share a language code, the later one in iteration order wins.
					if ((dbNameRow.getLangCode().equals(inNameRow.getLangCode()))) {
						dbNameRow.setFacetText(inNameRow.getFacetText());
					} 
				}
				// Every existing row is kept, even when the incoming set has no row for its
				// language, so this merge never removes facets.
				newFacets.add(dbNameRow);
			}

			// Locate newly added language rows and add them to db facet rows
			for (MaterialPropertyName nameRow:inMatFacets){
				boolean rowExist = false;
				for (MaterialPropertyName dbNameRow:dbMatFacets){
					if ((dbNameRow.getLangCode().equals(nameRow.getLangCode()))){
						rowExist = true;
					} 
				}
				// For example, with stored rows en and fr and incoming rows en and de, en gets the
				// new text, fr stays, and de is created here.
				if (rowExist == false){
					// Then add the material type name to db
					IIILanguage iiilang = languageDao.findByCode(nameRow.getLangCode());
					// The new row takes its id from the incoming property and its display name
					// from the incoming row; existing rows never receive a display name.
					newFacets.add(new MaterialPropertyNameImpl(matProp.getId(), iiilang, nameRow.getDisplayName(), nameRow.getFacetText()));
				}
			}
			// Clear all current material type name rows and add the newly located ones.
			dbMatFacets.clear(); 
			for (MaterialPropertyName matTypeName:newFacets){
				dbMatFacets.add(matTypeName);
			}
		}
	}


	@Override
	public Set<MaterialPropertyName> getMaterialPropertyFacets() {
		return materialPropertyFacets;
	}

	public void setMaterialPropertyFacets(Set<MaterialPropertyName> materialPropertyFacets) {
		// Replaces the reference itself, so a later copyToDbObject merges into the set passed
		// here.
		this.materialPropertyFacets = materialPropertyFacets;
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.MATERIAL;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MaterialProperty){
			// Only the code is compared, so objects whose public flag, format id or facets differ
			// are still equal.
			return this.getCode().equals(((MaterialProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getCode().hashCode();
	}
}
