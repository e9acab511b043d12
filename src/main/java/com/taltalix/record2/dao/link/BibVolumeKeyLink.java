/*
 * Represents a link from a bib (parent) to a volume (child), with an optional place for the volume
 * among the bib's volumes. An unset place reads as MAX_LINKS. Equality and hashing use only the
 * bib and volume hashes, so a change of display order does not change a link's identity.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.OrderedChildKeyLink;
import com.taltalix.record2.RecordType;

public class BibVolumeKeyLink implements OrderedChildKeyLink {
  
  public static final int MAX_LINKS = 10000;
  private long id;
  private Long bib;
  private Long volume;
  private Integer volumesDisplayOrder;
  
  protected BibVolumeKeyLink() {
  }
  
  @Override
  public RecordType getParentType() {
    return RecordType.BIB;
  }
  
  @Override
  public RecordType getChildType() {
    return RecordType.VOLUME;
  }
  
  @Override
  public Long getParentHash() {
    return this.bib;
  }
  
  @Override
  public int getPositionInParent() {
    // Falls back to 10000 when volumesDisplayOrder is null. A stored 4 comes back as 4.
    return this.volumesDisplayOrder != null ? this.volumesDisplayOrder : MAX_LINKS;
  }
  
  @Override
  public void setPositionInParent(Integer n) {
    this.volumesDisplayOrder = n;
  }

  @Override
  public Long getChildHash() {
    return this.volume;
  }

  @Override
  public int getPositionInChild() {
    // Volume-side ordering is not stored, so the child-side position is always 1.
    return 1;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Requires non-null bib and volume hashes in both links, because they are compared with equals
    // directly.
    if (obj instanceof BibVolumeKeyLink) {
      // compare our bib and volume pointers
      return this.bib.equals(((BibVolumeKeyLink) obj).bib)
          && this.volume.equals(((BibVolumeKeyLink) obj).volume);
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    // Gives bib + 37 * volume. For example, bib 3 and volume 1 give 40. The display order stays
    // out, matching equals.
    return this.bib.hashCode() + 37 * this.volume.hashCode();
  }

}
