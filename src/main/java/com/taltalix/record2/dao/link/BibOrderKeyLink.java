/*
 * Represents a link from a bib (parent) to an order record (child): two hashes plus an optional
 * place for the order among the bib's orders. A missing place reads as MAX_LINKS. Equality and
 * hashing rest on the bib and order hashes only.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.OrderedChildKeyLink;
import com.taltalix.record2.RecordType;

public class BibOrderKeyLink implements OrderedChildKeyLink {

  public static final int MAX_LINKS = 10000;
  private long id;
  private Long bib;
  private Long order;
  private Integer ordersDisplayOrder;
  
  protected BibOrderKeyLink() {
  }
  
  @Override
  public RecordType getParentType() {
    return RecordType.BIB;
  }
  
  @Override
  public RecordType getChildType() {
    return RecordType.ORDER;
  }
  
  @Override
  public Long getParentHash() {
    return this.bib;
  }
  
  @Override
  public int getPositionInParent() {
    // Null means unset and is reported as 10000. For example, a stored 0 stays 0, while null
    // becomes 10000.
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
    // No order is kept on the order-record side, so the child-side position is always 1.
    return 1;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Both fields are dereferenced without a null check, so the bib and order hashes must be set
    // before links are compared or hashed.
    if (obj instanceof BibOrderKeyLink) {
      // compare our bib and order pointers
      return this.bib.equals(((BibOrderKeyLink) obj).bib)
          && this.order.equals(((BibOrderKeyLink) obj).order);
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    // Gives bib + 37 * order, the same pair that equals compares. For example, bib 1 and order 10
    // give 371.
    return this.bib.hashCode() + 37 * this.order.hashCode();
  }

}
