/*
 * Holds a user defined category as an id plus a code, and compares instances by code alone, so two
 * objects with the same code are equal whatever their ids.
 */
package com.taltalix.codedproperty.dao;

/**
 * Mapped entity of a user defined property category, identified by its code.
 */
public class UserDefinedCategoryImpl
{
    private Long id;

    private String code;

    UserDefinedCategoryImpl()
    {
    }

    public UserDefinedCategoryImpl(String code)
    {
        this.code = code;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    /**
     * The id takes no part: two categories with a null code are equal, and a subclass instance
     * with the same code equals this one.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o instanceof UserDefinedCategoryImpl)
        {
            String otherCode = ((UserDefinedCategoryImpl) o).getCode();
            return (code == null) ? otherCode == null : code.equals(otherCode);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return (code == null) ? 0 : code.hashCode();
    }
}
