package com.taltalix.iiienv;

/**
 *
 * A system "function". Functions are grouped in categories.
 *
 */
public interface Function
{
    public Integer getId();
    public String getCode();
    public Integer getDisplayOrder();
    public FunctionCategory getFunctionCategory();
    /**
     * Boxed Boolean, so unboxing a null result throws NullPointerException.
     */
    public Boolean isEnabled();
}
