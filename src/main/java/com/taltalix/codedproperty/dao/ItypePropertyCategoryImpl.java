/*
 * Item type category that keeps display order, a default flag and localized names in base-class
 * fields. It exposes the names keyed by language code, and two categories are compared by id only.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.ItypePropertyCategory;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.IIILanguageImpl;
import com.taltalix.translation.dao.LanguageDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Item type categories.
 */
public class ItypePropertyCategoryImpl extends CodedPropertyCategoryBase implements ItypePropertyCategory {

	public ItypePropertyCategoryImpl(){}

	/**
	 * Package-private constructor that passes the order, default flag and names to the base class.
	 */
	ItypePropertyCategoryImpl(int displayOrder, boolean isDefault,  Map<IIILanguageImpl, String> names) {
		super(displayOrder, isDefault, names);
	}

	public ItypePropertyCategoryImpl(CodedPropertyCategory codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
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
	
	/** Gets value of default indicator
	 * @return the isDefaultCategory
	 */
	@Override
	public boolean isDefaultCategory() {
		return this.isDefaultCategory;
	}

	/**
	 * @param isDefaultValue - default indicator value to set
	 */
	@Override
	public void setDefaultCategory(boolean isDefaultValue) {
		this.isDefaultCategory = isDefaultValue;
	}

	/**
	 * @return the names keyed by language code
	 */
	@Override
	public Map<String, String> getNames() {
		// A new map is built on each call, so changes to the returned map never reach the
		// category's own names. Each IIILanguage key is replaced by its code; if two languages
		// share a code, the later entry wins.
		Map<String, String> hMap = new HashMap<String, String>();
		for (Map.Entry<IIILanguage, String> entry : this.names.entrySet()) {
			hMap.put(entry.getKey().getCode(), entry.getValue());
		}
		return hMap;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ItypePropertyCategory){
			// Objects.equals treats two null ids as equal, so two categories that have no id yet
			// compare equal.
			return Objects.equals(this.getId(), ((ItypePropertyCategory) o).getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Gives 0 for a null id, consistent with equals above.
		return Objects.hashCode(this.getId());
	}

}
