/*
 * Persistent link entity that joins one inst record to one local item record. It keeps both the
 * record objects and the record keys read from them at construction. Equality and hashing use only
 * those two keys, so two links joining the same pair of keys are equal whatever their id or
 * position. The linker in this package creates links and sets the position in the parent before it
 * persists them.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalItemRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

/**
 * Represents a link between a single {@link InstRecord} and a local item
 * {@link LocalItemRecord}.
 *
 * @see LocalItemRecord
 * @see InstRecord
 *
 */
public class InstLocalItemLink
  implements
    OrderedChildLink<InstRecord,LocalItemRecord> {

  /**
   * Surrogate identifier; it is assigned only through the private setId, which the persistence
   * provider uses.
   */
  private Long id;

  private InstRecord inst;

  /**
   * Captured once in the constructor; setParent replaces the inst object but leaves this key, and
   * with it equals and hashCode, unchanged.
   */
  private RecordKey instKey;

  private LocalItemRecord localItem;

  private RecordKey localItemKey;

  /**
   * Stays null until setPositionInParent is called; getPositionInParent reads null as 10000.
   */
  private Integer localItemPosition;

  protected InstLocalItemLink() {
    // protected constructor for persistence provider use
  }

  /**
   * Constructor (package-only because instances of this linkage class are
   * created by the linker in this package).
   */
  InstLocalItemLink(InstRecord inst,
                    LocalItemRecord localItem) {
    this.inst = inst;
    // The keys are read from the records here, so a null inst or local item fails with a
    // NullPointerException.
    this.instKey = inst.getRecord2Key();
    this.localItem = localItem;
    this.localItemKey = localItem.getRecord2Key();
  }

  public Long getId() {
    return id;
  }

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
    // Reports the inst's id, not its record key.
    return inst.getId();
  }

  @Override
  public Long getChildHash() {
    return localItem.getId();
  }

  @Override
  public InstRecord getParent() {
    return getInst();
  }

  public void setParent(InstRecord inst) {
    this.inst = inst;
  }

  @Override
  public int getPositionInParent() {
    // An unset position reads as 10000, so it sorts after any assigned position from 0 to 9999.
    return localItemPosition != null ? localItemPosition : 10000;
  }

  @Override
  public void setPositionInParent(Integer pos) {
    this.localItemPosition = pos;
  }

  @Override
  public LocalItemRecord getChild() {
    return getLocalItem();
  }

  public void setChild(LocalItemRecord localItem) {
    this.localItem = localItem;
  }

  @Override
  public int getPositionInChild() {
    // A local item always sits at position 1 on the child side of this link.
    return 1;
  }

  public RecordKey getLocalItemKey() {
    return localItemKey;
  }

  public RecordKey getInstKey() {
    return instKey;
  }

  private InstRecord getInst() {
    return inst;
  }

  private LocalItemRecord getLocalItem() {
    return localItem;
  }

  @SuppressWarnings("unused")
  private void setId(Long newId) {
    this.id = newId;
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof InstLocalItemLink) {
      return this.instKey.equals(((InstLocalItemLink) obj).instKey)
              && this.localItemKey.equals(((InstLocalItemLink) obj).localItemKey);
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    // Combines the same two keys that equals compares; with key hashes 5 and 2 the result is 5 +
    // 37 * 2 = 79.
    return instKey.hashCode() + 37 * localItemKey.hashCode();
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    final StringBuilder msg = new StringBuilder();
    msg.append("com.taltalix.record2.dao.InstLocalItemLink");
    // Prints the full record objects rather than their keys.
    msg.append("<").append(inst).append(",").append(localItem).append(">");
    return msg.toString();
  }

}
