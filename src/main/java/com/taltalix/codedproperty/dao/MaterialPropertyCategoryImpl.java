package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.MaterialPropertyCategory;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.IIILanguageImpl;
import com.taltalix.translation.dao.LanguageDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MaterialPropertyCategoryImpl extends CodedPropertyCategoryBase implements MaterialPropertyCategory {

	public MaterialPropertyCategoryImpl(){}

	MaterialPropertyCategoryImpl(int displayOrder, boolean isDefault,  Map<IIILanguageImpl, String> names) {
		super(displayOrder, isDefault, names);
	}

	public MaterialPropertyCategoryImpl(CodedPropertyCategory codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	/**
	 * @return the id
	 */
	@Override
	public Long getId() {
		return this.id;
	}

	/**
	 * @return the displayOrder
	 */
	@Override
	public int getDisplayOrder() {
		return this.displayOrder;
	}

	/**
	 * @param order the displayOrder to set
	 */
	@Override
	public void setDisplayOrder(int order) {
		this.displayOrder = order;
	}

	/** Gets the value of default indicator of material type
	 * @return true/false
	 */
	@Override
	public boolean isDefaultCategory() {
		return this.isDefaultCategory;
	}

	/**
	 * Sets the default property of material type
	 * @param defaultValue - boolean
	 */
	@Override
	public void setDefaultCategory(boolean defaultValue) {
		this.isDefaultCategory = defaultValue;
	}

	/**
	 * @return the names keyed by language code
	 */
	@Override
	public Map<String, String> getNames() {
		Map<String, String> hMap = new HashMap<String, String>();
		// A new map is built on each call, so changes to the result do not reach names. Two
		// languages sharing a code collapse into one entry.
		for (Map.Entry<IIILanguage, String> entry : this.names.entrySet()) {
			hMap.put(entry.getKey().getCode(), entry.getValue());
		}
		return hMap;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MaterialPropertyCategory){
			// Compared by id only, and null ids count as equal.
			return Objects.equals(this.getId(), ((MaterialPropertyCategory) o).getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.getId());
	}
}
