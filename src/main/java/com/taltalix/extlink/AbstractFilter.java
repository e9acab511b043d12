package com.taltalix.extlink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Common part of the filter kinds: name, type and the resources the filter applies to. The
 * id is kept by each kind.
 */
public abstract class AbstractFilter implements Filter, Serializable {

    protected String name;
    protected FilterType type;
    protected Collection<ResourceSummary> resources = new ArrayList<ResourceSummary>();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public FilterType getType() {
        return type;
    }

    @Override
    public void setType(FilterType type) {
        this.type = type;
    }

    @Override
    public Collection<ResourceSummary> getResources() {
        return resources;
    }

    @Override
    public void setResources(Collection<ResourceSummary> resources) {
        this.resources = resources;
    }
}
