/*
 * Holds repository fields rebuilt from message entries by XmlRecordMarshaller, behind the
 * XmlRepository interface. Fields are set once in the constructor and returned by plain getters.
 * Harvest formats and XML transforms are not carried in messages, so they come back as empty
 * lists.
 */
package com.taltalix.xmlrecord.message;

import com.taltalix.xmlrecord.XmlFormat;
import com.taltalix.xmlrecord.XmlRepository;
import com.taltalix.xmlrecord.XmlTransform;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class XmlRepositoryImpl
    implements XmlRepository
{
    private long id;
    private String code;
    private String baseUrl;
    private String name;
    private boolean imageRepository;
    private String scopeId;
    private Map<String, String> setNames;
                               
    public XmlRepositoryImpl(long id,
                             String code,
                             String baseUrl,
                             String name,
                             boolean imageRepository,
                             Map<String, String> setNames,
                             String scopeId)
    {
        this.id = id;
        this.code = code;
        this.baseUrl = baseUrl;
        this.name = name;
        this.imageRepository = imageRepository;
        this.setNames = setNames;
        this.scopeId = scopeId;
    }

    public long getId()
    {
        return id;
    }

    public String getCode()
    {
        return code;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public String getName()
    {
        return name;
    }

    public boolean isImageRepository()
    {
        return imageRepository;
    }

    public List<XmlFormat> getHarvestFormats()
    {
        // Collections.emptyList() is immutable, so callers cannot add formats to it.
        return Collections.emptyList();
    }

    public List<XmlTransform> getXmlTransforms()
    {
        return Collections.emptyList();
    }

    public Map<String, String> getSetNames()
    {
        // This returns the map given to the constructor, not a copy. It may be null.
        return setNames;
    }
    
    public String getScopeId()
    {
    	return scopeId;
    }
}
