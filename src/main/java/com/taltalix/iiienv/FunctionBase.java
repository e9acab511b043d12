/*
 * Plain holder for one system function: its id, code, display order, owning category and enabled
 * flag, read through getters. The protected fields are assigned by subclasses or same-package
 * code.
 */
package com.taltalix.iiienv;

public class FunctionBase implements Function
{
    /**
     * MESSAGE_KEY_PREFIX is used for UI message lookups. The full key has the code appended to this.
     */
    public static final String MESSAGE_KEY_PREFIX = "function_";

    protected Integer id;
    protected String code;
    protected Integer displayOrder;
    protected FunctionCategory functionCategory;
    /**
     * Boxed Boolean, so isEnabled() returns null while the field is unset.
     */
    protected Boolean isEnabled;

    public Integer getId()
    {
        return this.id;
    }

    public String getCode()
    {
        return this.code;
    }

    public Integer getDisplayOrder()
    {
        return this.displayOrder;
    }

    public FunctionCategory getFunctionCategory()
    {
        return this.functionCategory;
    }

    public Boolean isEnabled()
    {
        return this.isEnabled;
    }

    /**
     * Prints id, code, display order and the category's code. A null id or code is appended as the
     * text null, but displayOrder and functionCategory must be set, because methods are called on
     * both.
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder(1000);

        buffer.append(this.getClass().getName());
        buffer.append(" {\n");

        buffer.append(" id = ");
        buffer.append(this.id);
        buffer.append("\n");

        buffer.append(" code = ");
        buffer.append(this.code);
        buffer.append("\n");

        buffer.append(" displayOrder = ");
        buffer.append(this.displayOrder.toString());
        buffer.append("\n");

        buffer.append(" category code = ");
        buffer.append(this.functionCategory.getCode());

        buffer.append("}");

        return buffer.toString();
    }
}
