/*
 * Inst record that holds a reference to its parent bib record together with a key derived from
 * that bib, at most one local bib, and ordered lists of local holdings, orders and links. It also
 * stores a location, a hold ration, a message code and a display order. setParent checks that the
 * bib id is not virtual and rebuilds the parent key, which getBibToken returns. setChildren
 * refills the existing child lists in place, points each child back at this record and numbers the
 * children from 0. replaceFields passes changes on to RecordImpl only when the tag set contains
 * the URL tag.
 */
package com.taltalix.record2.dao;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalBib;
import com.taltalix.record2.LocalHoldingRecord;
import com.taltalix.record2.LocalLink;
import com.taltalix.record2.LocalOrderRecord;
import com.taltalix.record2.LocalRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordFieldId;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.TagSet;
import com.taltalix.record2.VarField;

import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

@SuppressWarnings("unused")
public class InstRecordImpl
  extends
    RecordImpl
  implements
    InstRecord {

  /**
   * Changed only through setParent, which keeps parentKey consistent with it.
   */
  private BibRecord parent;

  private RecordKey parentKey;

  /**
   * Holds at most one element; getLocalBib relies on this, because Guava's getOnlyElement throws
   * if there is more than one.
   */
  private List<LocalBib> localBibs = Lists.newArrayListWithExpectedSize(1);

  private List<LocalHoldingRecord> localHoldings = Lists.newArrayList();

  private List<LocalOrderRecord> localOrders = Lists.newArrayList();

  private List<LocalLink> localLinks = Lists.newArrayList();

  private String location;

  private int holdRation;

  private Character messageCode;

  private Integer displayOrder;

  /**
   * Default constructor (protected for hibernate use).
   */
  protected InstRecordImpl() {
    super();
    RecordImpl.checkInnReach(RecordType.INST);
  }

  // package access
  InstRecordImpl(RecordId recId) {
    super(recId);
    RecordImpl.checkInnReach(recId);
  }

  @Override
  public int getHoldRation() {
    return this.holdRation;
  }

  @Override
  public String getLocation() {
    return this.location;
  }

  @Override
  public void setHoldRation(int ration) {
    this.holdRation = ration;
  }

  @Override
  public void setLocation(String location) {
    this.location = location;
  }

  @Override
  public Character getMessageCode() {
    // Reads a stored null as 'N', which also covers a value loaded as null.
    return Objects.firstNonNull(this.messageCode,'N');
  }

  @Override
  public void setMessageCode(Character code) {
    // A null argument is stored as 'N'.
    this.messageCode = Objects.firstNonNull(code,'N');
  }

  @Override
  public LocalBib getLocalBib() {
    // An empty list reads as no local bib, which is null.
    return Iterables.isEmpty(localBibs) ? null : Iterables.getOnlyElement(localBibs);
  }

  @Override
  public void setLocalBib(LocalBib localBib) {
    // Null clears the slot; otherwise the single element is added or replaced, so the list never
    // grows past one.
    if (localBib == null) {
      localBibs.clear();
    }else if (localBibs.isEmpty()) {
      localBibs.add(localBib);
    } else {
      localBibs.set(0, localBib);
    }
  }

  @Override
  public List<LocalHoldingRecord> getLocalHoldings() {
    return this.localHoldings;
  }

  void setLocalHoldings(List<LocalHoldingRecord> list) {
    // Refills the same list object, so any list reference already obtained from getLocalHoldings
    // stays current.
    setChildren(localHoldings, list);
  }

  @Override
  public List<LocalOrderRecord> getLocalOrders() {
    return this.localOrders;
  }

  void setLocalOrders(List<LocalOrderRecord> list) {
    setChildren(this.localOrders, list);
  }

  @Override
  public void setBibRecord(BibRecord parent) {
    setParent(parent);
  }

  @Override
  public BibRecord getBibRecord() {
    return getParent();
  }

  @Override
  public RecordToken getBibToken() {
    return this.parentKey;
  }

  @Override
  public Integer getDisplayOrder() {
    return this.displayOrder;
  }

  @Override
  public void setDisplayOrder(Integer pos) {
    this.displayOrder = pos;
  }

  private <R extends Record, E extends LocalRecord.LocalOneToManyRecord<R>> void setChildren(List<E> origColl, List<E> newColl) {
    // When both arguments are the same list, clearing origColl would also empty newColl and drop
    // every child.
    if (origColl == newColl) {
      // no-op
      return;
    }
    origColl.clear();
    // A null new list leaves the collection empty.
    if (newColl == null) {
      return;
    }
    // Positions are zero-based, so three children receive 0, 1 and 2 in list order.
    int pos = 0;
    for (E child : newColl) {
      child.setParent(this);
      origColl.add(child);
      child.setPositionInParent(pos++);
    }
  }

  @Override
  public List<LocalLink> getLocalLinks() {
    return this.localLinks;
  }

  @Override
  public void replaceFields(TagSet tags,
                            Map<Character,List<VarField>> fields) {
    // Without the URL tag in the set, none of the given fields are replaced.
    if (!tags.contains(RecordFieldId.Z_URL)) {
      // no URL-link tag? then no-op
      return;
    }
    super.replaceFields(tags, fields);
  }

  private BibRecord getParent() {
    return this.parent;
  }

  private void setParent(BibRecord bibRecord) {
    this.parent = bibRecord;
    if (bibRecord != null) {
      // A bib whose id RecordKey.isVirtualHash reports as virtual makes Spring's Assert.isTrue
      // throw IllegalArgumentException.
      final boolean isVirtualBib = RecordKey.isVirtualHash(bibRecord.getId());
      Assert.isTrue(!isVirtualBib);
    }
    // The key is built from the bib id's long value; a null bib clears the key.
    this.parentKey = bibRecord == null ? null : new RecordKey(bibRecord.getId().longValue());
  }

}
