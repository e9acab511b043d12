/*
 * Models a target audience as a category with a display order, a default flag and per-language
 * names, all kept in the base class. It can be built from one name in one language, from a ready
 * name map, or by copying another category through the language DAO. Equality and hashing use only
 * display order and default flag.
 */
package com.taltalix.codedproperty.dao;

import com.google.common.base.Objects;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.TargetAudience;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.IIILanguageImpl;
import com.taltalix.translation.dao.LanguageDao;

import java.util.Map;

public class TargetAudienceImpl extends CodedPropertyCategoryBase implements TargetAudience
{
	public TargetAudienceImpl()
	{
	}

	public TargetAudienceImpl(String name, IIILanguage lang, boolean isDefaultTargetAudience, int displayOrder)
	{
		super();
		this.isDefaultCategory = isDefaultTargetAudience;
		this.displayOrder = displayOrder;
		this.setNames(lang, name);
	}

	public TargetAudienceImpl(int displayOrder, boolean isDefault, Map<IIILanguageImpl, String> names)
	{
		super(displayOrder, isDefault, names);
	}

	public TargetAudienceImpl(CodedPropertyCategory codedProperty, LanguageDao languageDao)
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
		if (obj instanceof TargetAudience)
		{
			final TargetAudience that = (TargetAudience) obj;
			// Names are ignored here: a default audience at order 1 equals any other default
			// audience at order 1.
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
