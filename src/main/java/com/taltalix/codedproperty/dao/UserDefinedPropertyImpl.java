/*
 * Models a user-defined coded property that can hold a link to its category object, set and read
 * through plain accessors. It reports no type: getType returns null. Equality and hashing use the
 * code, but equals accepts only other UserDefinedPropertyImpl instances, not other
 * UserDefinedProperty classes.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.UserDefinedProperty;
import com.taltalix.translation.dao.LanguageDao;

public class UserDefinedPropertyImpl extends CodedPropertyBase implements UserDefinedProperty
{
    /**
     * Stays null until setUserDefinedCategory is called; no constructor sets it.
     */
    private UserDefinedCategoryImpl userDefinedCategory = null;

    UserDefinedPropertyImpl()
    {
    }

    UserDefinedPropertyImpl(Long id, String code)
    {
        super(id, code);
    }

    public UserDefinedPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao)
    {
        super(codedProperty, languageDao);
    }

    public void setUserDefinedCategory(UserDefinedCategoryImpl code)
    {
        this.userDefinedCategory = code;
    }

    public UserDefinedCategoryImpl getUserDefinedCategory()
    {
        return userDefinedCategory;
    }

    @Override
    public CodedPropertyType getType()
    {
        return null;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o instanceof UserDefinedPropertyImpl)
        {
            return this.getCode().equals(((UserDefinedPropertyImpl) o).getCode());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return getCode().hashCode();
    }
}
