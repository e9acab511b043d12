/*
 * Models a physical format as a category with a display order, a default flag and per-language
 * names, all held by the base class. Its constructors fill these from a single name and language,
 * from a prepared name map, or from another category via the language DAO. Equality and hashing
 * look only at display order and default flag.
 */
package com.taltalix.codedproperty.dao;

import com.google.common.base.Objects;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.PhysicalFormat;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.IIILanguageImpl;
import com.taltalix.translation.dao.LanguageDao;

import java.util.Map;

public class PhysicalFormatImpl extends CodedPropertyCategoryBase implements PhysicalFormat
{
	public PhysicalFormatImpl()
	{
	}

	public PhysicalFormatImpl(String name, IIILanguage lang, boolean isDefaultPhysicalFormat, int displayOrder)
	{
		super();
		this.isDefaultCategory = isDefaultPhysicalFormat;
		this.displayOrder = displayOrder;
		this.setNames(lang, name);
	}

	public PhysicalFormatImpl(int displayOrder, boolean isDefault, Map<IIILanguageImpl, String> names)
	{
		super(displayOrder, isDefault, names);
	}

	public PhysicalFormatImpl(CodedPropertyCategory codedProperty, LanguageDao languageDao)
	{
		super(codedProperty, languageDao);
	}
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj instanceof PhysicalFormat)
		{
			final PhysicalFormat that = (PhysicalFormat) obj;
			// Names play no part here: two formats with display order 3 that are both non-default
			// compare equal whatever they are called.
			return Objects.equal(this.getDisplayOrder(), that.getDisplayOrder()) && Objects.equal(this.isDefaultCategory(), that.isDefaultCategory());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(this.displayOrder, this.isDefaultCategory);
	}


}
