/*
 * Holds one coded property category: its category type, id, display order, default flag and names,
 * which the CodedPropertyCategory getters return. The display order is the only field with a
 * setter, and the names map is the stub's own, filled from the caller's map at construction.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyCategoryType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class CodedPropertyCategoryStub implements CodedPropertyCategory, Serializable
{
    protected CodedPropertyCategoryType type;
    protected Long id;
    protected int displayOrder;
    protected boolean isDefault;
    protected Map<String,String> names = new HashMap<String,String>();

    public CodedPropertyCategoryStub(CodedPropertyCategoryType type, Long id,
        int displayOrder, boolean isDefault, Map<String,String> names)
    {
        this.type = type;
        this.id = id;
        this.displayOrder = displayOrder;
        this.isDefault = isDefault;
        // putAll copies the entries, so later changes to the caller's map don't reach this stub; a
        // null names argument throws NullPointerException.
        this.names.putAll(names);
    }
    
    public Long getId()
    {
        return id;
    }
    
    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(int order)
    {
        this.displayOrder = order;
    }
    
    
    public boolean isDefaultCategory()
    {
        return isDefault;
    }

    /**
     * Returns the stub's own map, not a copy, so a caller that modifies it changes this category's
     * names.
     */
    public Map<String, String> getNames()
    {
        return this.names;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Id: " + id);
        sb.append(", display order: " + getDisplayOrder());
        sb.append(", isDefault: " + isDefaultCategory());
        sb.append(", names: " + getNames());
        return sb.toString();
    }
}
