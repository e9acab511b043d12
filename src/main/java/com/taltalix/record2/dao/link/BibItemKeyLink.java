/*
 * Represents a link from a bib (parent) to an item (child) with two optional orders: the item's
 * place among the bib's items and the bib's place among the item's bibs. Each position getter
 * falls back to MAX_LINKS when its order is null. Equality and hashing use only the bib and item
 * hashes.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.OrderedChildKeyLink;
import com.taltalix.record2.RecordType;

public class BibItemKeyLink implements OrderedChildKeyLink {
  
  public static final int MAX_LINKS = 10000;
  private long id;
  private Long bib;
  private Long item;
  private Integer itemsDisplayOrder;
  private Integer bibsDisplayOrder;
  
  protected BibItemKeyLink() {
  }
  
  @Override
  public RecordType getParentType() {
    return RecordType.BIB;
  }
  
  @Override
  public RecordType getChildType() {
    return RecordType.ITEM;
  }
  
  @Override
  public Long getParentHash() {
    return this.bib;
  }
  
  @Override
  public int getPositionInParent() {
    // A null itemsDisplayOrder reports 10000, so an unset order is larger than any stored order
    // below 10000.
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
    // This is the same fallback on the child side, read from bibsDisplayOrder. For example, a null
    // value gives 10000 and a stored 2 gives 2.
    return this.bibsDisplayOrder != null ? this.bibsDisplayOrder : MAX_LINKS;
  }
  
  /**
   * The parameter is a primitive int and the method is package-private, so this setter cannot
   * reset the order to null. setPositionInParent, which takes an Integer, can.
   */
  void setPositionInChild(int n) {
    this.bibsDisplayOrder = n;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof BibItemKeyLink) {
      // compare our bib and item pointers
      return this.bib.equals(((BibItemKeyLink) obj).bib)
          && this.item.equals(((BibItemKeyLink) obj).item);
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    // Combines bib + 37 * item. Neither display order is included, so this matches equals. Both
    // hashes must be non-null.
    return this.bib.hashCode() + 37 * this.item.hashCode();
  }

}
