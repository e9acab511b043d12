/*
 * Base for coded property stubs: keeps the property type, id, code, display order, per-language
 * descriptions and category id, and answers the CodedProperty getters from them. Subclasses pass a
 * fixed type to one of the two constructors, and display order is the only field a setter can
 * change afterwards.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.IIILanguage;

import java.io.Serializable;
import java.util.Map;

/**
 * Base class for coded property objects.
 */
public abstract class CodedPropertyStub implements CodedProperty, Serializable
{
    protected CodedPropertyType type;
    protected Long id;
    protected String code;
    protected Integer displayOrder;
    protected Map<String,String> descriptions;
    protected Long categoryId;

    /**
     * Short form used by the subclasses shown; display order and category id stay null.
     */
    public CodedPropertyStub(CodedPropertyType type, Long id, String code,
        Map<String,String> descriptions)
    {
        this.type = type;
        this.id = id;
        this.code = code;
        // The map is kept by reference, not copied, so changes the caller makes to it later show
        // through getDescriptions and getDescription.
        this.descriptions = descriptions;
    }

    public CodedPropertyStub(CodedPropertyType type, Long id, String code,
        Integer displayOrder, Map<String,String> descriptions, Long categoryId)
    {
        this.type = type;
        this.id = id;
        this.code = code;
        this.displayOrder = displayOrder;
        this.descriptions = descriptions;
        this.categoryId = categoryId;
    }
    
    public CodedPropertyType getType()
    {
        return type;
    }

    public Long getId()
    {
        return id;
    }
    
    public String getCode()
    {
        return code;
    }

    public Integer getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public String getDescription(IIILanguage lang)
    {
        // Looks the description up under the language's code, so the result is null when that code
        // has no entry.
        return descriptions.get(lang.getCode());
    }
    
    public Map<String,String> getDescriptions() {
        return descriptions;
    }
    
    public Long getCategoryId()
    {
        return categoryId;
    }
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Type: " + getType());
        sb.append(", id: " + id);
        sb.append(", code: " + code);
        return sb.toString();
    }
}
