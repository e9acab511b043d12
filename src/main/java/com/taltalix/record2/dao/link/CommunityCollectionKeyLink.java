/*
 * Represents a link from a community (parent) to a collection (child) with plain int positions on
 * both sides. There is no null state and no MAX_LINKS fallback: a never-set position reads 0.
 * Equality and hashing use only the community and collection hashes.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordType;

public class CommunityCollectionKeyLink implements RecordKeyLink {
  public static final int MAX_LINKS = 10000;
  private long id;
  private Long community;
  private int communityPosition;
  private Long collection;
  private int collectionPosition;
  
  protected CommunityCollectionKeyLink() {
  }
  
  @Override
  public RecordType getParentType() {
    return RecordType.COMMUNITY;
  }
  
  @Override
  public RecordType getChildType() {
    return RecordType.COLLECTION;
  }
  
  @Override
  public Long getParentHash() {
    return this.community;
  }
  
  @Override
  public int getPositionInParent() {
    // Returns the stored int as is. A position that was never set is 0, unlike the ordered links,
    // which report 10000.
    return this.communityPosition;
  }
  
  /**
   * This is not an interface override and it is package-private, so only code in this package can
   * move a collection within its community.
   */
  void setPositionInParent(int n) {
    this.communityPosition = n;
  }

  @Override
  public Long getChildHash() {
    return this.collection;
  }

  @Override
  public int getPositionInChild() {
    // Reads the child-side position directly, with the same default of 0 when never set.
    return this.collectionPosition;
  }
  
  void setPositionInChild(int n) {
    this.collectionPosition = n;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof CommunityCollectionKeyLink) {
      // compare our community and collection pointers
      return this.community.equals(((CommunityCollectionKeyLink) obj).community)
          && this.collection.equals(((CommunityCollectionKeyLink) obj).collection);
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    // Gives community + 37 * collection. For example, community 2 and collection 1 give 39. Both
    // hashes must be non-null.
    return this.community.hashCode() + 37 * this.collection.hashCode();
  }

}
