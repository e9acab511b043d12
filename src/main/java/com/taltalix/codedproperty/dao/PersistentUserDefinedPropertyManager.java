/*
 * Manages user-defined coded properties for one category, named by the code passed at
 * construction. Storage and translation lookups go to the base class through the given DAOs. This
 * class adds the category code, resolves the property type from it and builds
 * UserDefinedPropertyImpl items.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.UserDefinedProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentUserDefinedPropertyManager extends PersistentCodedPropertyManager<UserDefinedProperty, CodedPropertyCategoryBase>
{
    private String categoryCode = null;

    /* Implements a specific function for User-Defined Property type */
    public PersistentUserDefinedPropertyManager(String categoryCode, final CodedPropertyDao<UserDefinedProperty, CodedPropertyCategoryBase> deriv, LanguageDao languageDao)
    {
        super(deriv, languageDao);
        this.categoryCode = categoryCode;
    }

    public String getCategoryCode()
    {
        return categoryCode;
    }

    @Override
    public CodedPropertyType getType()
    {
        // Resolves the type by name on every call, so the result always follows the stored
        // categoryCode.
        return CodedPropertyType.findTypeByName(categoryCode);
    }

    @Override
    public UserDefinedProperty createProperty(Long id, String code)
    {
        return new UserDefinedPropertyImpl(id, code);
    }

    @Override
    public String toString()
    {
        return categoryCode;
    }
}
