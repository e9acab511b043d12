/*
 * Represents a link from a bib (parent) to a holding (child), stored as two record hashes plus an
 * optional display order for the holding within the bib. When no order is stored, the position
 * getters report MAX_LINKS. Equality and hashing look only at the two hashes, so two links to the
 * same pair match whatever their order.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.OrderedChildKeyLink;
import com.taltalix.record2.RecordType;

public class BibHoldingKeyLink implements OrderedChildKeyLink {
  public static final int MAX_LINKS = 10000;
  private long id;
  private Long bib;
  private Long holding;
  private Integer holdingsDisplayOrder;
  
  protected BibHoldingKeyLink() {
  }
  
  @Override
  public RecordType getParentType() {
    return RecordType.BIB;
  }
  
  @Override
  public RecordType getChildType() {
    return RecordType.HOLDING;
  }
  
  @Override
  public Long getParentHash() {
    return this.bib;
  }
  
  @Override
  public int getPositionInParent() {
    // A null order means unset, so 10000 comes back instead: a null holdingsDisplayOrder yields
    // 10000, while a stored 3 yields 3.
    return this.holdingsDisplayOrder != null ? this.holdingsDisplayOrder : MAX_LINKS;
  }
  
  @Override
  public void setPositionInParent(Integer n) {
    this.holdingsDisplayOrder = n;
  }

  @Override
  public Long getChildHash() {
    return this.holding;
  }

  @Override
  public int getPositionInChild() {
    // No order is stored on the holding side, so the child-side position is always 1.
    return 1;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Precondition: bib and holding are non-null, because equals and hashCode call methods on them
    // directly.
    if (obj instanceof BibHoldingKeyLink) {
      // compare our bib and holding pointers
      return this.bib.equals(((BibHoldingKeyLink) obj).bib)
          && this.holding.equals(((BibHoldingKeyLink) obj).holding);
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    // Gives bib + 37 * holding. For example, bib 5 and holding 2 give 5 + 74 = 79, since
    // Long.hashCode of a small value equals that value. The display order is left out to stay
    // consistent with equals.
    return this.bib.hashCode() + 37 * this.holding.hashCode();
  }

}
