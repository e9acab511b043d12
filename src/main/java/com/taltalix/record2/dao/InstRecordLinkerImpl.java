/*
 * Hibernate-backed linker that synchronises an inst's local item links with an ordered list.
 * saveLinks loads the existing links and wraps the new list in LocalItems, which gives each item
 * its index. saveRecordLinks then updates the positions of kept links, deletes dropped links for
 * the set call only, and persists new links through the session. Deleting local items left
 * unlinked runs only when shouldDeleteOrphanedLocalItems returns true. findLinks queries links by
 * converted record keys, ordered by local item key.
 */
package com.taltalix.record2.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalItemRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

class InstRecordLinkerImpl
  extends
    DaoHibernateBase
  implements
    InstRecordLinker {

  private final Logger logger = Logger.getLogger(getClass());

  /**
   * Both DAOs come from the Record2Dao singleton when the linker is constructed.
   */
  private final RecordLinkDao linkDao = Record2Dao.getInstance().getRecordLinkDao();

  private final RecordDao recordDao = Record2Dao.getInstance().getRecordDao();

  /** {@inheritDoc} */
  @Override
  public void setLocalItemsForInst(final InstRecord inst,
                                   final List<LocalItemRecord> localItemRecords) {
    // Passing true lets saveRecordLinks delete links to items that are missing from the list.
    saveLinks(inst, localItemRecords, true);
  }

  private void saveLinks(final InstRecord inst,
                         final List<LocalItemRecord> localItemRecords,
                         final boolean orphanCheckNeeded) {
    final LocalItems localItems = new LocalItems(localItemRecords);
    // Existing links are loaded before any change, so the comparison sees the stored state.
    final List<InstLocalItemLink> existingLinks = linkDao.findLocalItemsForInst(inst);
    final List<InstLocalItemLink> staleLinks = saveRecordLinks(inst, localItems, existingLinks, orphanCheckNeeded);

    // The persist path ends once links are saved, so orphan handling never runs for it.
    if (!orphanCheckNeeded) {
      // no further operation required for the "persist" call; the orphan purge only applies to the "set" call
      return;
    }

    if (staleLinks != null && shouldDeleteOrphanedLocalItems()) {

      // delete local items that are no longer linked from any other inst
      for (InstLocalItemLink staleLink : staleLinks) {
        final LocalItemRecord localItem = staleLink.getChild();
        final List<InstLocalItemLink> linksToLocalItem = linkDao.findInstsForLocalItem(localItem);
        List<LocalItemRecord> orphans = PersistentRecordDeletionStrategy.getOrphanedChildren(inst, localItem, linksToLocalItem);


        for (LocalItemRecord orphan : orphans) {
          recordDaoDeleteRecord(orphan);
        }

      }

    }
  }

  /** {@inheritDoc} */
  @Override
  public void persistLocalItemsForInst(final InstRecord inst,
                                       final List<LocalItemRecord> localItemRecords) {
    saveLinks(inst, localItemRecords, false);
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  @Override
  public List<InstLocalItemLink> findLinks(final RecordToken instToken,
                                           final Collection<RecordToken> localItems) {
    // A null inst token or a null or empty token collection returns a new empty list without
    // running a query.
    if (instToken == null || localItems == null || localItems.isEmpty()) {
      // no-op: return the "empty" list
      return Lists.newArrayList();
    }
    final List<RecordToken> itemKeys = Lists.newArrayList(localItems);
    // Converts each token to a RecordKey in place, so the in-restriction compares values of the
    // same kind as the localItemKey property.
    for (int i = 0; i < itemKeys.size(); i++) {
      itemKeys.set(i, RecordKey.fromToken(itemKeys.get(i)));
    }
    final Criteria c = getSession().createCriteria(InstLocalItemLink.class)
                                   .add(Restrictions.eq("instKey", RecordKey.fromToken(instToken)))
                                   .add(Restrictions.in("localItemKey", itemKeys))
                                   .addOrder(Order.asc("localItemKey"));
    // Results are ordered by local item key, not by position in the parent.
    return list(c);
  }

  private void recordDaoDeleteRecord(Record r) {
    this.recordDao.deleteRecord(r);
  }

  private boolean shouldDeleteOrphanedLocalItems() {
    return false;
  }

  private List<InstLocalItemLink> saveRecordLinks(final InstRecord parent,
                                                  final LocalItems newLocalItems,
                                                  final List<InstLocalItemLink> existingLinks,
                                                  final boolean deleteLinks) {

    final String msg = String.format("Linking %d local items to %s",
      newLocalItems.size(), parent.getRecord2Key());
    logger.info(msg);

    final List<InstLocalItemLink> deletedLinks = Lists.newArrayList();

    // Collects the keys of items that are still linked, so the second loop creates links only for
    // the rest.
    final Set<RecordToken> existingItemIds = Sets.newHashSetWithExpectedSize(existingLinks.size());

    // for each existing link, see if still exists...
    for (InstLocalItemLink link : existingLinks) {
      if (newLocalItems.containsLocalItem(link)) {
        // link still exists; update the position of the existing link...
        newLocalItems.setPosition(link);
        // A kept link takes the item's current index as its position and is persisted again.
        linkDao.persistLink(link);
        // ...and track that the LocalItemRecord is already linked
        existingItemIds.add(link.getLocalItemKey());
        // no other action necessary...
        continue;
      }
      // When deleteLinks is false (the persist call), links to items no longer in the list are
      // left in place.
      if (deleteLinks) {
        // link doesn't exist for the LocalItemRecord any longer; remove it...
        this.linkDao.deleteLink(link);
        if (shouldDeleteOrphanedLocalItems()) {
          // Stale links are collected only when orphan deletion is enabled; otherwise the returned
          // list stays empty.
          deletedLinks.add(link);
        }
      }
    }

    // now persist any new links that don't exist yet...
    for (LocalItemRecord newItem : newLocalItems) {
      // Items whose record id is not among the already-linked keys get a new link.
      if (!existingItemIds.contains(newItem.getRecordId())) {
        final InstLocalItemLink newLink = new InstLocalItemLink(parent, newItem);
        newLocalItems.setPosition(newLink);
        // New links are persisted through the Hibernate session directly, while kept links go
        // through linkDao.
        getSession().persist(newLink);
      }
    }

    return deletedLinks;
  }

  // helper class
  private static class LocalItems
    implements
      Iterable<LocalItemRecord> {

    private List<LocalItemRecord> list;

    /**
     * Maps each record id to its index; it is built only for lists of more than 10 items and is
     * null otherwise.
     */
    private Map<RecordToken,Integer> positionMap;

    public LocalItems(List<LocalItemRecord> list) {
      this.list = list;
      // With 10 or fewer items, indexOfLocalItem falls back to a linear list.indexOf on the link's
      // child record.
      if (list.size() > 10) {
        // only make a map if we have a reasonable number of elements to process
        this.positionMap = Maps.newHashMapWithExpectedSize(list.size());
        int i = 0;
        for (LocalItemRecord record : list) {
          // If an id occurs twice, the later index overwrites the earlier one, so the last
          // occurrence wins; the list.indexOf path returns the first occurrence instead.
          this.positionMap.put(record.getRecordId(), i++);
        }
      }
    }

    @Override
    public Iterator<LocalItemRecord> iterator() {
      return list.iterator();
    }

    private int indexOfLocalItem(InstLocalItemLink link) {
      RecordToken localItemId = link.getLocalItemKey();
      if (positionMap != null) {
        Integer pos = positionMap.get(localItemId);
        // An id missing from the map reports -1, the same value list.indexOf returns.
        return pos == null ? -1 : pos;
      }
      return this.list.indexOf(link.getChild());
    }

    public int size() {
      return this.list.size();
    }

    public boolean containsLocalItem(InstLocalItemLink t) {
      return indexOfLocalItem(t) >= 0;
    }

    public void setPosition(InstLocalItemLink link) {
      int pos = indexOfLocalItem(link);
      // A link whose item is not in the list gets position 1000; in a three-item list, the item at
      // index 2 gets 2.
      pos = pos == -1 ? 1000 : pos;
      link.setPositionInParent(pos);
    }

  }

}
