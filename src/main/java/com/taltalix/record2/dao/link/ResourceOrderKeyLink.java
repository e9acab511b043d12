/*
 * Represents a link from a resource (parent) to an order record (child) with two optional orders:
 * the order's place among the resource's orders and the resource's place among the order's
 * resources. A missing order reads as MAX_LINKS. Equality and hashing use only the two hashes.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.OrderedChildKeyLink;
import com.taltalix.record2.RecordType;

public class ResourceOrderKeyLink implements OrderedChildKeyLink {
  public static final int MAX_LINKS = 10000;
  private long id;
  private Long resource;
  private Long order;
  private Integer ordersDisplayOrder;
  private Integer resourcesDisplayOrder;
  
  protected ResourceOrderKeyLink() {
  }
  
  @Override
  public RecordType getParentType() {
    return RecordType.RESOURCE;
  }
  
  @Override
  public RecordType getChildType() {
    return RecordType.ORDER;
  }
  
  @Override
  public Long getParentHash() {
    return this.resource;
  }
  
  @Override
  public int getPositionInParent() {
    // A null ordersDisplayOrder reports 10000, and a stored value is returned unchanged.
    return this.ordersDisplayOrder != null ? this.ordersDisplayOrder : MAX_LINKS;
  }
  
  @Override
  public void setPositionInParent(Integer n) {
    this.ordersDisplayOrder = n;
  }

  @Override
  public Long getChildHash() {
    return this.order;
  }

  @Override
  public int getPositionInChild() {
    // Same fallback on the child side. For example, a null resourcesDisplayOrder gives 10000.
    return this.resourcesDisplayOrder != null ? this.resourcesDisplayOrder : MAX_LINKS;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Requires non-null resource and order hashes on both links.
    if (obj instanceof ResourceOrderKeyLink) {
      // compare our resource and order pointers
      return this.resource.equals(((ResourceOrderKeyLink) obj).resource)
          && this.order.equals(((ResourceOrderKeyLink) obj).order);
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    // Gives resource + 37 * order. For example, resource 2 and order 3 give 113.
    return this.resource.hashCode() + 37 * this.order.hashCode();
  }

}
