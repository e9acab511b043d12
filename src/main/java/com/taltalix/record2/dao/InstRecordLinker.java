/*
 * Contract for attaching an ordered list of local item records to an inst and for looking up the
 * existing links between an inst and given local items.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalItemRecord;
import com.taltalix.record2.RecordToken;

import java.util.Collection;
import java.util.List;

/**
 * Used to link {@link InstRecord}s to {@link LocalItemRecord}s.
 */
public interface InstRecordLinker {

  /**
   * In InstRecordLinkerImpl this call also deletes links to items that are absent from the list.
   */
  void setLocalItemsForInst(final InstRecord inst,
                            final List<LocalItemRecord> localItems);

  /**
   * In InstRecordLinkerImpl this call keeps links to absent items and only updates or adds links.
   */
  void persistLocalItemsForInst(final InstRecord inst,
                                final List<LocalItemRecord> localItems);

  public List<InstLocalItemLink> findLinks(RecordToken instToken,
                                           Collection<RecordToken> localItems);

}
