/*
 * Links a resource parent to an order child where only the child side has a display order. The
 * position in the parent is fixed, and no setter exists for it. Unlike the other link fields, the
 * parent can be replaced after construction. Equality and hashing rest on the resource and order
 * objects, and the hashes come from their ids.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.OrderedParentLink;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.ResourceRecord;

public class ResourceOrderRelatedLink implements OrderedParentLink<ResourceRecord, OrderRecord> {

    public static final int MAX_LINKS = 10000;

    private long id;
    private ResourceRecord resource;
    private OrderRecord order;
    private Integer resourcesDisplayOrder;

    protected ResourceOrderRelatedLink() {
    }

    public ResourceOrderRelatedLink(ResourceRecord resource, OrderRecord order) {
        this.resource = resource;
        this.order = order;
    }

    @Override
    public RecordType getParentType() { return RecordType.RESOURCE; }

    @Override
    public RecordType getChildType() { return RecordType.ORDER; }

    public Long getId() { return id; }

    @Override
    public Long getParentHash() { return resource.getId(); }

    @Override
    public Long getChildHash() { return order.getId(); }

    @Override
    public ResourceRecord getParent() { return resource; }

    /**
     * Every link reports 1 whatever its place, so ordering among a resource's related orders
     * cannot come from this value.
     */
    @Override
    public int getPositionInParent() { return 1; }

    @Override
    public OrderRecord getChild() { return order; }

    /**
     * A null child position reads as MAX_LINKS, for example 10000 instead of null.
     */
    @Override
    public int getPositionInChild() { return resourcesDisplayOrder != null ? resourcesDisplayOrder : MAX_LINKS; }

    @Override
    public void setPositionInChild(Integer pos) { resourcesDisplayOrder = pos; }

    /**
     * Changes the result of equals and hashCode, so a link held in a hash-based set or used as a
     * map key must be removed before its parent changes and re-added after.
     */
    public void setParent(ResourceRecord resource) { this.resource = resource; }

    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj instanceof ResourceOrderRelatedLink) {
            return resource.equals(((ResourceOrderRelatedLink) obj).resource) && order.equals(((ResourceOrderRelatedLink) obj).order);
        }
        return false;
    }

    public int hashCode() {
        return resource.hashCode() + 37 * order.hashCode();
    }

}
