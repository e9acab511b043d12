/*
 * Holds a function category's id, code and display order for reading through getters, with a
 * toString that prints all three.
 */
package com.taltalix.iiienv;

public class FunctionCategoryBase implements FunctionCategory
{
    /**
     * This is for UI message lookups. The full key has the code appended to this.
     */
    public static final String MESSAGE_KEY_PREFIX = "function_category_";

    protected Integer id;
    protected String code;
    protected Integer displayOrder;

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

    /**
     * id and displayOrder must be non-null here, because toString() is called on each. The output
     * ends with the display order followed directly by the brace, for example " displayOrder =
     * 2}".
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder(1000);
        buffer.append(this.getClass().getName());
        buffer.append(" {\n");
        buffer.append(" id = ");
        buffer.append(this.id.toString());
        buffer.append("\n");
        buffer.append(" code = ");
        buffer.append(this.code);
        buffer.append("\n");
        buffer.append(" displayOrder = ");
        buffer.append(this.displayOrder.toString());
        buffer.append("}");

        return buffer.toString();
    }
}
