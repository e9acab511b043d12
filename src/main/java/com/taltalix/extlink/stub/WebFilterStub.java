package com.taltalix.extlink.stub;

import com.taltalix.extlink.AbstractFilter;
import com.taltalix.extlink.FilterType;
import com.taltalix.extlink.WebFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Web filter object.
 * Web filters are used to define the scopes and ports of a resource that can be accessed.
 */
public class WebFilterStub extends AbstractFilter implements WebFilter, Serializable {
    /**
     * Not transient, so these lists are serialized along with the filter.
     */
    protected Collection<Integer> scopeIds = new ArrayList<Integer>();
    protected Collection<Integer> ports = new ArrayList<Integer>();

    /**
     * Package-private and not transient, so id is serialized.
     */
    int id;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public WebFilterStub() {
        // Every filter built this way is typed WEBPAC from the start.
        super.setType(FilterType.WEBPAC);
    }

    @Override
    public Collection<Integer> getScopeIds() {
        return scopeIds;
    }

    @Override
    public void setScopeIds(Collection<Integer> l) {
        scopeIds = l;
    }

    @Override
    public Collection<Integer> getPorts() {
        return ports;
    }

    @Override
    public void setPorts(Collection<Integer> l) {
        ports = l;
    }

}
