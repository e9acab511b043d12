/*
 * Models a Ptype category whose identity is its database id, not its display order. Copying from
 * another category also copies that category's id. Names are exposed keyed by language code rather
 * than by language object.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.PtypePropertyCategory;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.IIILanguageImpl;
import com.taltalix.translation.dao.LanguageDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PtypePropertyCategoryImpl extends CodedPropertyCategoryBase implements PtypePropertyCategory
{
	public PtypePropertyCategoryImpl()
	{
	}

	PtypePropertyCategoryImpl(int displayOrder, boolean isDefault, Map<IIILanguageImpl, String> names)
	{
		super(displayOrder, isDefault, names);
	}

	public PtypePropertyCategoryImpl(CodedPropertyCategory codedProperty, LanguageDao languageDao)
	{
		super(codedProperty, languageDao);
		// Setting the id here makes the copy equal to its source, since equality compares ids.
		this.setId(codedProperty.getId());
	}

	@Override
	public int getDisplayOrder()
	{
		return displayOrder;
	}

	@Override
	public boolean isDefaultCategory()
	{
		return isDefaultCategory;
	}

	@Override
	public Map<String, String> getNames()
	{

		// A fresh map is built on each call, so edits to the result never reach the stored names.
		// If two languages share a code, only the one iterated last is kept.
		Map<String, String> hMap = new HashMap<String, String>();
		for (Map.Entry<IIILanguage, String> entry : this.names.entrySet())
		{
			hMap.put(entry.getKey().getCode(), entry.getValue());
		}
		return hMap;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o instanceof PtypePropertyCategory)
		{
			// Two categories that both lack an id compare equal, because Objects.equals treats two
			// nulls as equal.
			return Objects.equals(this.getId(), ((PtypePropertyCategory) o).getId());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(getId());
	}

}
