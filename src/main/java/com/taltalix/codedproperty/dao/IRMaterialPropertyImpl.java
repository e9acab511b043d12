/*
 * Material coded property that reports the MATERIAL type and compares by code. Its public flag,
 * physical format and facet accessors are deprecated and throw on every call.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.recordproperty.MaterialPropertyName;
import com.taltalix.translation.dao.LanguageDao;

import java.util.Date;
import java.util.Set;

public class IRMaterialPropertyImpl extends CodedPropertyBase implements MaterialProperty {
	/**
	 * Set to the time the instance is constructed; rowLastModifiedDate stays null until something
	 * assigns it.
	 */
	private Date rowCreationDate = new Date();
	private Date rowLastModifiedDate;

	IRMaterialPropertyImpl() {
	}

	IRMaterialPropertyImpl(Long id, String code) {
		super(id, code);
	}

	public IRMaterialPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.MATERIAL;
	}

	@Override
	@Deprecated
	public boolean isPublic() {
		// Callers must not use this accessor here; it always throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public Long getPhysicalFormatId() {
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public Set<MaterialPropertyName> getMaterialPropertyFacets() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals(Object o) {
		// Matches any MaterialProperty by code, including instances of other MaterialProperty
		// implementations.
		if (o instanceof MaterialProperty){
			return this.getCode().equals(((MaterialProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getCode().hashCode();
	}
}
