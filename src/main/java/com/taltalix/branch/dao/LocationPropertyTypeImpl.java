/*
 * Holds one location property type: its code, display order, default value, single-value and
 * enabled flags, the set of property values, and names in each language. Names are stored by
 * IIILanguage but read and written by language code, using a LanguageDao to resolve codes when
 * setting them. The value set is supplied from outside through setValues, and the add and remove
 * methods change that same set.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.LocationPropertyType;
import com.taltalix.branch.LocationPropertyValue;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.LanguageDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents a location property type
 */
public class LocationPropertyTypeImpl implements LocationPropertyType
{
    private Long id;
    private String code;
    private int displayOrder;
    private String defaultValue;
    private boolean singleValue;
    private boolean enabled;
    /**
     * Values is not initialised in this class, so it must be set before the add or remove methods
     * are used.
     */
    private Set<LocationPropertyValue> values;
    /**
     * Starts empty so getNames works before any names are set.
     */
    private Map<IIILanguage, String> names = new HashMap<IIILanguage, String>();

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

    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public boolean isSingleValue()
    {
        return singleValue;
    }

    public void setSingleValue(boolean singleValue)
    {
        this.singleValue = singleValue;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public Set<LocationPropertyValue> getValues()
    {
        return values;
    }

    public void setValues(Set<LocationPropertyValue> values)
    {
        this.values = values;
    }

    /**
     * Adds to the set given to setValues, so the caller's set is changed as well.
     */
    public void addLocationPropertyValues(Set<LocationPropertyValue> values)
    {
        this.getValues().addAll(values);
    }

    public void removeLocationPropertyValues(Set<LocationPropertyValue> values)
    {
        this.getValues().removeAll(values);
    }

    /**
     * Returns a new map keyed by language code on each call.
     */
    public Map<String, String> getNames()
    {
        Set<Map.Entry<IIILanguage, String>> entries = names.entrySet();
        Map<String, String> hMap = new HashMap<String, String>();
        for (Map.Entry<IIILanguage, String> entry : entries)
        {
            hMap.put(entry.getKey().getCode(), entry.getValue());
        }
        return hMap;
    }

    /**
     * Clears the stored names first, so an empty map leaves none; any code the LanguageDao cannot
     * resolve is skipped.
     */
    public void setNames(LanguageDao languageDao, Map<String, String> names)
    {
        this.names.clear();
        for (Map.Entry<String, String> entry : names.entrySet())
        {
            IIILanguage iiilang = languageDao.findByCode(entry.getKey());
            if (iiilang != null)
            {
                this.names.put(iiilang, entry.getValue());
            }
        }
    }
}
