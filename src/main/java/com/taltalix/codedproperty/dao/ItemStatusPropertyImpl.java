/*
 * Item status coded property that adds only its ITEM_STATUS type tag and equality and hashing by
 * code.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItemStatusProperty;
import com.taltalix.translation.dao.LanguageDao;

/**
 *	A derived class for the Coded Property: ItemStatus
 */
public class ItemStatusPropertyImpl extends CodedPropertyBase implements ItemStatusProperty {
	ItemStatusPropertyImpl() {
	}

	ItemStatusPropertyImpl(Long id, String code) {
		super(id, code);
	}

	public ItemStatusPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.ITEM_STATUS;
	}

	@Override
	public boolean equals(Object o) {
		// Any ItemStatusProperty implementation with an equal code is equal, and hashCode hashes
		// that same code.
		if (o instanceof ItemStatusProperty){
			return this.getCode().equals(((ItemStatusProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getCode().hashCode();
	}
}
