/*
 * Holds a short value together with a map of per-language descriptions, plus id and last-modified
 * fields. Descriptions can be read for one language, or through the no-argument getter for the
 * entry whose language code is "eng". Single edits keep null or empty strings out of the map, and
 * a whole new set of descriptions is reconciled into the existing map in place.
 */
package com.taltalix.recordproperty.dao;

import com.taltalix.recordproperty.ByteProperty;
import com.taltalix.translation.IIILanguage;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BytePropertyImpl
implements ByteProperty
{
    /**
     * Null when created through the value-only constructor.
     */
    private Integer id;
    private Date lastModified;
    private short value;
    private Map<IIILanguage, String> descriptions;

    protected BytePropertyImpl()
    {
    }

    protected BytePropertyImpl(short value)
    {
        this(null, value);
    }

    protected BytePropertyImpl(Integer id, short value)
    {
        this.id = id;
        this.value = value;
        // Only the constructors that take a value create the map; the no-argument constructor
        // leaves it unset.
        this.descriptions = new HashMap<IIILanguage, String>();
    }

    public short getValue()
    {
        return value;
    }

    public String getDescription()
    {
        String description = null;
        // Scans the entries for the first language whose code equals "eng" and returns its text,
        // or null when no entry matches.
        for (Map.Entry<IIILanguage, String> entry : descriptions.entrySet())
        {
            IIILanguage lang = entry.getKey();
            if (lang.getCode().equals("eng"))
            {
                description = entry.getValue();
                break;
            }
        }
        return description;
    }

    public String getDescription(IIILanguage lang)
    {
        return descriptions.get(lang);
    }

    public void setDescription(IIILanguage lang, String s)
    {
        // A null or empty string removes the language's entry instead of storing it, so
        // getDescription(lang) then returns null.
        if (s != null && s.length() > 0)
            descriptions.put(lang, s);
        else
            descriptions.remove(lang);
    }

    public Map<IIILanguage, String> getDescriptions()
    {
        return descriptions;
    }

    /**
     * Edits the existing map rather than replacing it: keys absent from descs are removed first,
     * then new or changed values are put, so existing {eng: A, fre: B} with descs {eng: A, spa: C}
     * ends as {eng: A, spa: C}.
     */
    public void setDescriptions(Map<IIILanguage, String> descs)
    {
        if (descs != null && !descs.isEmpty())
        {
            for (Iterator<IIILanguage> iter = descriptions.keySet().iterator(); iter.hasNext();)
            {
                if (!descs.containsKey(iter.next()))
                    iter.remove();
            }
            for (IIILanguage lang : descs.keySet())
            {
                String newDesc = descs.get(lang);
                String oldDesc = descriptions.get(lang);
                // Puts only new or differing values, so entries that are already equal are left
                // untouched.
                if (oldDesc == null || !oldDesc.equals(newDesc))
                    descriptions.put(lang, newDesc);
            }
        }
        else
        {
            // A null or empty descs removes every description.
            descriptions.clear();
        }
    }
}
