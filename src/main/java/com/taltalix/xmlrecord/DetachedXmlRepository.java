/*
 * Snapshots another XmlRepository's values in its constructor and then answers every getter from
 * its own fields, so reads never go back to the source object. It has no setters, and its getters
 * return the stored references.
 */
package com.taltalix.xmlrecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetachedXmlRepository implements XmlRepository {

    private long m_id;
    private String m_sCode;
    private String m_sName;
    private String m_sBaseUrl;
    private boolean m_bisImageRepository;
    private List<XmlFormat> m_harvestFormats;
    private List<XmlTransform> m_xmlTransforms;
    private Map<String, String> m_setNames;
    private String scopeId;

    public DetachedXmlRepository(XmlRepository repository) {
        m_id = repository.getId();
        m_sCode = repository.getCode();
        m_sName = repository.getName();
        m_sBaseUrl = repository.getBaseUrl();
        m_bisImageRepository = repository.isImageRepository();
        // The formats go into a new list, so later changes to the source's list do not show here;
        // a null list from the source makes this constructor throw NullPointerException.
        m_harvestFormats = new ArrayList<XmlFormat>(repository.getHarvestFormats());
        // Transforms and set names keep whatever reference the source returns, with no copy made
        // here, so changes made through either object's list or map can show in the other.
        m_xmlTransforms = repository.getXmlTransforms();
        m_setNames = repository.getSetNames();
        scopeId = repository.getScopeId();
    }

    @Override
    public long getId() {
        return m_id;
    }

    @Override
    public String getCode() {
        return m_sCode;
    }

    @Override
    public String getName() {
        return m_sName;
    }

    @Override
    public String getBaseUrl() {
        return m_sBaseUrl;
    }

    @Override
    public boolean isImageRepository() {
        return m_bisImageRepository;
    }

    @Override
    public List<XmlFormat> getHarvestFormats() {
        return m_harvestFormats;
    }

    @Override
    public List<XmlTransform> getXmlTransforms() {
        return m_xmlTransforms;
    }

    @Override
    public Map<String, String> getSetNames() {
        return m_setNames;
    }

    @Override
    public String getScopeId() {
        return scopeId;
    }
}
