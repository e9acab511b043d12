/*
 * Holds a coded property category: an id, an int display order, a default flag and names keyed by
 * IIILanguage. Names arrive either from a language map in the constructor or from a template
 * through update, which turns each language code back into an IIILanguage via the LanguageDao and
 * drops codes it cannot resolve. getNames goes the other way and returns a new map keyed by
 * language code, so edits to that map never reach this object.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.IIILanguageImpl;
import com.taltalix.translation.dao.LanguageDao;

import java.util.HashMap;
import java.util.Map;

/**
 * The CodedPropertyCategoryBase class is a base class for coded property categories that provides
 * simple properties, getters and setters.
 * 
 * 
 */
public class CodedPropertyCategoryBase implements CodedPropertyCategory
{
    /**
     * Stays null until setId or update assigns it; the value constructor does not set it.
     */
    protected Long id;

    protected int displayOrder;

    protected boolean isDefaultCategory;

    // keys are language, values are names
    protected Map<IIILanguage, String> names = new HashMap<IIILanguage, String>();

    public CodedPropertyCategoryBase()
    {

    }

    /**
     * Replaces the name map's contents with the given entries and leaves id null.
     */
    public CodedPropertyCategoryBase(int displayOrder, boolean isDefault, Map<IIILanguageImpl, String> names)
    {
        this.displayOrder = displayOrder;
        this.isDefaultCategory = isDefault;
        if (this.names == null)
        {
            this.names = new HashMap<IIILanguage, String>();
        }
        this.names.clear();
        this.names.putAll(names);
    }

    /**
     * Construct a CodedPropertyCategory with the values from the specified template.
     * 
     * @param codedProperty category values to copy
     */
    protected CodedPropertyCategoryBase(CodedPropertyCategory codedProperty, LanguageDao languageDao)
    {
        if (codedProperty == null)
            throw new IllegalArgumentException("Invalid null CodedPropertyCategory parameter.");
        else
            update(codedProperty, languageDao);
    }

    /**
     * Update this category from the template.
     * 
     * @param codedProperty category template
     */
    public void update(CodedPropertyCategory codedProperty, LanguageDao languageDao)
    {
        // Unlike CodedPropertyBase.update, this takes the id from the template as well.
        id = codedProperty.getId();
        displayOrder = codedProperty.getDisplayOrder();
        isDefaultCategory = codedProperty.isDefaultCategory();
        if (names == null) { names = new HashMap<IIILanguage, String>(); }
        // Clearing first makes the names mirror the template, so names for languages the template
        // lacks are removed.
        names.clear();
        for (Map.Entry<String, String> entry : codedProperty.getNames().entrySet())
        {
            // A code the LanguageDao cannot resolve yields null and its name is skipped; e.g.
            // template names {en=Books, zz=Foo} keep only en when zz is unknown.
            IIILanguage iiilang = languageDao.findByCode(entry.getKey());
            if (iiilang != null)
            {
                names.put(iiilang, entry.getValue());
            }
        }
    }

    // getters and setters
    /*
     * (non-Javadoc)
     * 
     * @see com.taltalix.recordproperty.CodedPropertyCategory#getId()
     */
    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.taltalix.recordproperty.CodedPropertyCategory#getDisplayOrder()
     */
    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(int order)
    {
        displayOrder = order;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.taltalix.recordproperty.CodedPropertyCategory#isDefaultCategory()
     */
    public boolean isDefaultCategory()
    {
        return isDefaultCategory;
    }

    public void setDefaultCategory(boolean isDefault)
    {
        isDefaultCategory = isDefault;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.taltalix.recordproperty.CodedPropertyCategory#getNames()
     */
    public Map<String, String> getNames()
    {
        Map<String, String> hMap = new HashMap<String, String>();
        // Keys become language codes; if two language objects share a code, the later one in
        // iteration order wins.
        for (Map.Entry<IIILanguage, String> entry : names.entrySet())
        {
            hMap.put(entry.getKey().getCode(), entry.getValue());
        }
        return hMap;
    }

    /**
     * Adds or replaces one language's name, leaving the others as they are.
     */
    public void setNames(IIILanguage language, String name)
    {
        names.put(language, name);
    }

}
