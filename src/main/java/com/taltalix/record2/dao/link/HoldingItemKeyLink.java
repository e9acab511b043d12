/*
 * Represents a link from a holding (parent) to an item (child), with an optional place for the
 * item among the holding's items. An unset place reads as MAX_LINKS. Equality and hashing depend
 * only on the holding and item hashes.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.OrderedChildKeyLink;
import com.taltalix.record2.RecordType;

public class HoldingItemKeyLink implements OrderedChildKeyLink {
  public static final int MAX_LINKS = 10000;
  private long id;
  private Long holding;
  private Long item;
  private Integer itemsDisplayOrder;
  
  protected HoldingItemKeyLink() {
  }
  
  @Override
  public RecordType getParentType() {
    return RecordType.HOLDING;
  }
  
  @Override
  public RecordType getChildType() {
    return RecordType.ITEM;
  }
  
  @Override
  public Long getParentHash() {
    return this.holding;
  }
  
  @Override
  public int getPositionInParent() {
    // Null itemsDisplayOrder reports 10000. For example, stored 7 gives 7 and null gives 10000.
    return this.itemsDisplayOrder != null ? this.itemsDisplayOrder : MAX_LINKS;
  }
  
  @Override
  public void setPositionInParent(Integer n) {
    this.itemsDisplayOrder = n;
  }

  @Override
  public Long getChildHash() {
    return this.item;
  }

  @Override
  public int getPositionInChild() {
    // Item-side ordering is not stored, so the child-side position is always 1.
    return 1;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Both hashes are dereferenced directly, so they must be non-null on any link that is compared
    // or put in a hash-based collection.
    if (obj instanceof HoldingItemKeyLink) {
      // compare our holding and item pointers
      return this.holding.equals(((HoldingItemKeyLink) obj).holding)
          && this.item.equals(((HoldingItemKeyLink) obj).item);
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    // Gives holding + 37 * item. For example, holding 4 and item 1 give 41. This matches the
    // fields that equals compares.
    return this.holding.hashCode() + 37 * this.item.hashCode();
  }

}
