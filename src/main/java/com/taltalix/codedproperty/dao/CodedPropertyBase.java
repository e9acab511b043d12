package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.LanguageDao;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The CodedPropertyBase class is a base class for coded properties that provides simple
 * properties, getters and setters.
 * 
 * 
 * 
 */
public class CodedPropertyBase implements CodedProperty
{
    /**
     * Internal identifier
     */
    protected Long id;

    /**
     * Date property was last modified
     */
    private Date lastModified;

    /**
     * Date property was created
     */
    private Date creationDate;

    /**
     * Code identity property
     */
    protected String code;

    /**
     * Display order (optional property)
     */
    protected Integer displayOrder = null;

    /**
     * Key/value pairs of language codes and descriptions
     */
    protected Map<IIILanguage, String> descriptions;

    /**
     * Category of this property
     */
    protected Long categoryId;

    /**
     * Protected no-argument constructor
     */
    protected CodedPropertyBase()
    {

    }

    /**
     * Construct a coded property with the specified id and code
     */
    protected CodedPropertyBase(Long id, String code)
    {
        this.id = id;
        this.code = code;
    }

    /**
     * Construct a coded property with the specified id, code and display order
     */
    protected CodedPropertyBase(Long id, String code, Integer displayOrder)
    {
        this.id = id;
        this.code = code;
        this.displayOrder = displayOrder;
    }

    /**
     * Construct a CodedProperty with the property values from the specified template.
     * 
     * @param codedProperty property values to copy
     */
    protected CodedPropertyBase(CodedProperty codedProperty, LanguageDao languageDao)
    {
        // A null template is rejected before update runs, since update dereferences it at once.
        // Subclass overrides of update run from here, before the subclass's own field
        // initializers.
        if (codedProperty == null)
            throw new IllegalArgumentException("Invalid null CodedProperty parameter.");
        else
            update(codedProperty, languageDao);
    }

    /**
     * Update this property from the template.
     * 
     * @param codedProperty template
     */
    public void update(CodedProperty codedProperty, LanguageDao languageDao)
    {
        // This copies the code, display order, descriptions and category id. The id is left
        // unchanged.
        code = codedProperty.getCode();
        displayOrder = codedProperty.getDisplayOrder();
        // The map is created here because the id/code constructors leave descriptions unset.
        if (descriptions == null) { descriptions = new HashMap<IIILanguage, String>(); }
        // This replaces rather than merges, so descriptions absent from the template are removed.
        descriptions.clear();
        for (Map.Entry<String, String> entry : codedProperty.getDescriptions().entrySet())
        {
            // Language codes the languageDao does not recognize are dropped without error.
            IIILanguage iiilang = languageDao.findByCode(entry.getKey());
            if (iiilang != null)
            {
                descriptions.put(iiilang, entry.getValue());
            }
        }
        categoryId = codedProperty.getCategoryId();
    }

    /**
     * Get the CodedPropertyType of this coded property.
     */
    public CodedPropertyType getType()
    {
        // Subclasses override this with a fixed type. Here it returns the type field, which only a
        // subclass can set.
        return type;
    }

    /**
     * Get the internal id of this coded property.
     */
    public Long getId()
    {
        return id;
    }

    /**
     * Set the internal id of this coded property.
     */
    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * Get the user-defined code of this coded property.
     */
    public String getCode()
    {
        return code;
    }

    /**
     * Set the user-defined code of this coded property.
     */
    public void setCode(String s)
    {
        code = s;
    }

    /**
     * Get the display order of this coded property.
     */
    public Integer getDisplayOrder()
    {
        return displayOrder;
    }

    /**
     * Set the display order of this coded property.
     */
    public void setDisplayOrder(Integer order)
    {
        this.displayOrder = order;
    }

    /**
     * Get the user-defined description of this coded property for the specified language.
     * 
     * @param lang iii language getter getting desc for
     * @return desc user-defined description
     */
    public String getDescription(IIILanguage lang)
    {
        // The lookup is by language code, and the full code-keyed map is rebuilt on each call.
        return getDescriptions().get(lang.getCode());
    }

    /**
     * Get the user-defined descriptions of this coded property for all languages.
     * 
     * @return descriptions new map of language code/description pairs
     */
    public Map<String, String> getDescriptions()
    {
        // This returns a new map keyed by language code. Changing it does not affect this
        // property.
        if (descriptions == null)
            return new HashMap<String, String>();
        Set<Map.Entry<IIILanguage, String>> entries = descriptions.entrySet();
        Map<String, String> hMap = new HashMap<String, String>();
        for (Map.Entry<IIILanguage, String> entry : entries)
        {
            hMap.put(entry.getKey().getCode(), entry.getValue());
        }
        return hMap;
    }

    /**
     * Get the category id of this coded property.
     */
    public Long getCategoryId()
    {
        return categoryId;
    }

    /**
     * Set the category id of this coded property.
     */
    public void setCategoryId(Long id)
    {
        categoryId = id;
    }

    protected CodedPropertyType type;

}
