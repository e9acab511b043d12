/*
 * Links a bib key (parent) to an inst key (child) and carries at most one LocalBib. The LocalBib
 * is kept in a list but exposed as a single optional value. The parent and child hashes are read
 * from the RecordKey objects, and the position in parent defaults to 10000. Identity rests on the
 * inst key alone.
 */
package com.taltalix.record2.dao.link;

import com.google.common.base.Objects;
import com.taltalix.record2.LocalBib;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordType;

import java.util.List;

public class InstLocalBibKeyLink implements RecordKeyLink {
  
  private Long id;
  private RecordKey bibKey;
  private RecordKey instKey;
  private Integer instsDisplayOrder;
  /**
   * getLocalBib and setLocalBib require this list to be non-null.
   */
  private List<LocalBib> localBibs;
  
  protected InstLocalBibKeyLink() {
    setId(null);
  }
  
  public Long getId() {
    return id;
  }
  
  private void setId(Long id) {
    this.id = id;
  }
  
  @Override
  public RecordType getParentType() {
    return RecordType.BIB;
  }
  
  @Override
  public RecordType getChildType() {
    return RecordType.INST;
  }
  
  public RecordKey getBibKey() {
    return this.bibKey;
  }
  
  public RecordKey getInstKey() {
    return this.instKey;
  }
  
  public LocalBib getLocalBib() {
    // An empty list means no local bib, so null is returned. Otherwise the first entry is
    // returned.
    return this.localBibs.isEmpty() ? null : this.localBibs.get(0);
  }

  public void setLocalBib(LocalBib b) {
    // Null empties the list. Otherwise the bib goes into slot 0, added when the list is empty and
    // replaced when it is not, so these calls never grow the list beyond one entry.
    if (b == null) {
      this.localBibs.clear();
    } else if (this.localBibs.isEmpty()) {
      this.localBibs.add(b);
    } else {
      this.localBibs.set(0, b);
    }
  }
  
  @Override
  public int getPositionInParent() {
    // Guava's firstNonNull returns the stored order, or 10000 when it is null.
    return Objects.firstNonNull(this.instsDisplayOrder, 10000);
  }
  
  public void setPositionInParent(Integer pos) {
    this.instsDisplayOrder = pos;
  }

  @Override
  public Long getParentHash() {
    // Requires bibKey to be set. The same applies to instKey in getChildHash.
    return this.bibKey.getRecordHash();
  }

  @Override
  public Long getChildHash() {
    return this.instKey.getRecordHash();
  }

  @Override
  public int getPositionInChild() {
    // The child side is fixed at 0 here, while the other links in this package use 1 or a stored
    // value.
    return 0;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // bibKey and the local bib take no part. Two links from different bibs to one inst are equal,
    // and hashCode matches that.
    if (obj instanceof InstLocalBibKeyLink) {
      InstLocalBibKeyLink other = (InstLocalBibKeyLink) obj;
      // compare inst keys, since inst is the child in the link
      return this.instKey.equals(other.instKey);
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    return this.instKey.hashCode();
  }
  
  @Override
  public String toString() {
    // Prints child first, then parent, as in "InstLocalBibKeyLink[inst->bib]", using each key's
    // own toString.
    return String.format("%s[%s->%s]",
        this.getClass().getSimpleName(),
        this.getInstKey(),
        this.getBibKey());
  }

}
