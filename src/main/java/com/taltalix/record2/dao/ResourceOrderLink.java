/*
 * Links a resource record as parent to an order record as child, with a nullable display order
 * kept for each side. A null order is reported as MAX_LINKS in place of a real position. Parent
 * and child hashes are taken from the records' ids. Two links are equal only when both hold equal
 * resource and order objects.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.ResourceRecord;

public class ResourceOrderLink implements OrderedChildLink<ResourceRecord, OrderRecord> {

    public static final int MAX_LINKS = 10000;

    private ResourceRecord resource;
    private OrderRecord order;
    private Integer ordersDisplayOrder;
    private Integer resourcesDisplayOrder;
    private int id;

    @SuppressWarnings( "unused" )
    protected ResourceOrderLink() {
    }

    /**
     * Only code in the same package can create links, and both display orders start null, so each
     * side reads as MAX_LINKS until it is set.
     */
    ResourceOrderLink(ResourceRecord resource, OrderRecord order) {
        this.resource = resource;
        this.order = order;
    }

    @Override
    public RecordType getParentType() { return RecordType.RESOURCE; }

    @Override
    public RecordType getChildType() { return RecordType.ORDER; }

    @Override
    public Long getParentHash() { return resource.getId(); }

    @Override
    public Long getChildHash() { return order.getId(); }

    @Override
    public ResourceRecord getParent() { return resource; }

    @Override
    public int getPositionInParent() { return ordersDisplayOrder != null ? ordersDisplayOrder : MAX_LINKS; }

    @Override
    public void setPositionInParent(Integer pos) { ordersDisplayOrder = pos; }

    @Override
    public OrderRecord getChild() { return order; }

    /**
     * resourcesDisplayOrder is the position in the child; for example, null reads as 10000 and 2
     * reads as 2.
     */
    @Override
    public int getPositionInChild() { return resourcesDisplayOrder != null ? resourcesDisplayOrder : MAX_LINKS; }

    public void setPositionInChild(Integer pos) { resourcesDisplayOrder = pos; }

    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj instanceof ResourceOrderLink) {
            // Matches only another ResourceOrderLink, and calls equals on this link's own
            // resource, so a null resource here throws NullPointerException.
            return resource.equals(((ResourceOrderLink) obj).resource) && order.equals(((ResourceOrderLink) obj).order);
        }
        return false;
    }

    public int hashCode() {
        return resource.hashCode() + 37 * order.hashCode();
    }

}
