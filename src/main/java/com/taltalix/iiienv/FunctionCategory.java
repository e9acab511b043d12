package com.taltalix.iiienv;

/**
 *
 * A "function category" groups system functions.
 *
 */
public interface FunctionCategory
{
    public Integer getId();
    /**
     * Appended to FunctionCategoryBase.MESSAGE_KEY_PREFIX to form UI message keys.
     */
    public String getCode();
    public Integer getDisplayOrder();
}
