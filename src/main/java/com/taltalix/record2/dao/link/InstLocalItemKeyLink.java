/*
 * Represents a link from an inst (parent) to a local item (child), with an optional place for the
 * local item within the inst. Unlike the other ordered links, a missing place reads as 1000 rather
 * than 10000. Equality and hashing use only the inst and local item hashes.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.OrderedChildKeyLink;
import com.taltalix.record2.RecordType;

public class InstLocalItemKeyLink implements OrderedChildKeyLink {
  
  private long id;
  private Long inst;
  private Long localItem;
  private Integer localItemPosition;
  
  protected InstLocalItemKeyLink() { }
  
  @Override
  public RecordType getParentType() {
    return RecordType.INST;
  }
  
  @Override
  public RecordType getChildType() {
    return RecordType.LOCALITEM;
  }

  @Override
  public Long getParentHash() {
    return this.inst;
  }

  @Override
  public int getPositionInParent() {
    // Null means unset and reports 1000. For example, null gives 1000 and a stored 12 gives 12.
    return this.localItemPosition != null ? this.localItemPosition : 1000;
  }

  @Override
  public Long getChildHash() {
    return this.localItem;
  }

  @Override
  public int getPositionInChild() {
    // Local-item-side ordering is not stored, so the child-side position is always 1.
    return 1;
  }

  @Override
  public void setPositionInParent(Integer pos) {
    this.localItemPosition = pos;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj instanceof InstLocalItemKeyLink) {
      // inst and localItem must be non-null here, because they are compared with equals directly.
      return this.inst.equals(((InstLocalItemKeyLink) obj).inst)
          && this.localItem.equals(((InstLocalItemKeyLink) obj).localItem);
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    // Gives inst + 37 * localItem. For example, inst 1 and localItem 2 give 75.
    return this.inst.hashCode() + 37 * this.localItem.hashCode();
  }
  
  @Override
  public String toString() {
    // Shows the raw hashes, for example "<5,7>" after the fixed prefix, which prints "null" for an
    // unset field.
    return "com.taltalix.record2.dao.InstLocalItemKeyLink<" + this.inst + "," + this.localItem + ">";
  }

}
