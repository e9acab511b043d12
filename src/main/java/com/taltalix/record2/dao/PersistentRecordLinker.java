/*
 * Keeps the persistent links between catalogue records in step with lists that callers supply,
 * working through a link DAO that finds, persists, deletes, flushes and evicts link objects. Many
 * setters follow one pattern: load the current links, re-position those whose partner is still
 * listed, delete the rest or give them a null or parked position, then create links for listed
 * records that have none. Changes that touch a bib also maintain its call number prefixes through
 * the bib analyzer and its locations through the link maintenance manager, and they mark the bib's
 * index as changed. Only the link DAO and the ordered-parent linker are set in the constructor.
 * Every other collaborator arrives through a setter and must be set before any method that calls
 * it runs.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.Booking;
import com.taltalix.record2.CollectionRecord;
import com.taltalix.record2.CommunityRecord;
import com.taltalix.record2.CourseLinkData;
import com.taltalix.record2.CourseRecord;
import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.LicenseRecord;
import com.taltalix.record2.LinkmaintManager;
import com.taltalix.record2.LocalHoldingRecord;
import com.taltalix.record2.LocalItemRecord;
import com.taltalix.record2.LocalOrderRecord;
import com.taltalix.record2.LocalRecord;
import com.taltalix.record2.MemberRecord;
import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.OrderedParentLink;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordLink;
import com.taltalix.record2.RecordLinker;
import com.taltalix.record2.RecordLinkerStatus;
import com.taltalix.record2.ResourceRecord;
import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.VolumeRecord;
import com.taltalix.record2.program.SectionRegistrationSeat;
import com.taltalix.record2.program.dao.PaymentDao;
import com.taltalix.util.Lists;
import com.taltalix.util.Sets;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.log4j.Logger;

/**
 * Implements RecordLinker on top of a RecordLinkDao. Course, booking, license and local-record
 * links are handled here directly, while holding related resources and section registration seats
 * are handed to helper linkers.
 */
public class PersistentRecordLinker implements RecordLinker {

	/**
	 * Every find, persist, delete, flush and evict of link rows in this class goes through this
	 * DAO. The ordered-parent linker is built on the same instance.
	 */
	private RecordLinkDao m_linkDao;
	/**
	 * Used to look up records by id when linking by RecordId, to persist bibs and holdings after a
	 * link change, and to delete local records that drop out of an inst.
	 */
	private RecordDao recordDao;
	private PaymentDao paymentDao;
	/**
	 * Supplies the checkout linker and the record-info DAO, which updates an item's call number
	 * after a holding link changes.
	 */
	private Record2Dao record2Dao;

	/**
	 * Built in the constructor, so it is always present; setRelatedResourcesForHolding hands its
	 * work to it.
	 */
	private OrderedParentRecordLinker parentLinker;
	/**
	 * Only set through setSectionRegistrationLinker; setSectionRegistrationSeatsForSection calls
	 * it without a null check.
	 */
	private SectionRegistrationLinker sectionRegLinker;
	private LinkmaintManager linkmaintManager;

	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * Maintains call number prefixes on bibs and the course reserve state of items and bibs; every
	 * bib, holding and course method below depends on it being set.
	 */
	protected BibAnalyzer bibAnalyzer;
	protected ItemAvailability itemAvailability;

	/**
	 * Builds the ordered-parent linker on the same DAO, so both linkers write link rows through
	 * one DAO instance.
	 */
	public PersistentRecordLinker(RecordLinkDao linkDao) {
		m_linkDao = linkDao;
		parentLinker = new OrderedParentRecordLinker(linkDao);
	}

	public void setBibAnalyzer(BibAnalyzer bibAnalyzer) {
		this.bibAnalyzer = bibAnalyzer;
	}

	public void setItemAvailability(ItemAvailability itemAvailability) {
		this.itemAvailability = itemAvailability;
	}

	public void setLinkmaintManager(LinkmaintManager linkmaintManager) {
		this.linkmaintManager = linkmaintManager;
	}

	public void setRecordDao(RecordDao recordDao) {
		this.recordDao = recordDao;
	}

	public void setPaymentDao(PaymentDao dao) {
		this.paymentDao = dao;
	}

	public void setRecord2Dao(Record2Dao dao) {
		this.record2Dao = dao;
	}

	public void setSectionRegistrationLinker(SectionRegistrationLinker l) {
		this.sectionRegLinker = l;
	}

	/**
	 * Makes a collection's community links match the list. A kept link takes the community's list
	 * index as its position in the child, a link whose community is not listed is deleted, and
	 * each unlinked community gets a new link at its index. Example: links to A and B with the
	 * list [B, C] move B to position 0, delete A and add C at position 1.
	 */
	@Override
	public void setCommunitiesForCollection(CollectionRecord collection, List<CommunityRecord> communities) {
		List<CommunityCollectionLink> links = m_linkDao.findCommunitiesForCollection(collection);
		logger.debug("setCommunitiesForCollection col:" + collection + "com:" + communities
				+ " links = " + links);
		// Holds the communities whose link was kept, so that the add loop below skips them.
		Set<CommunityRecord> existing = new HashSet<>();
		for (CommunityCollectionLink link : links) {
			// indexOf matches with CommunityRecord equality and returns the first index, so a
			// community listed twice takes its first position.
			int pos = communities.indexOf(link.getParent());
			if (pos > -1) {
				link.setPositionInChild(pos);
				m_linkDao.persistLink(link);
				existing.add(communities.get(pos));
			} else { // delete old:
				m_linkDao.deleteLink(link);
			}
		}
		// add new links
		int cnt = communities.size();
		for (int i = 0; i < cnt; i++) {
			CommunityRecord community = communities.get(i);
			if (!existing.contains(community)) {
				CommunityCollectionLink link = new CommunityCollectionLink(community, collection);
				link.setPositionInChild(i);
				m_linkDao.persistLink(link);
			}
		}
	}

	/**
	 * Works like setCommunitiesForCollection from the community side, but it writes the position
	 * in the parent. A link whose collection is not listed is kept, not deleted.
	 */
	@Override
	public void setCollectionsForCommunity(CommunityRecord community, List<CollectionRecord> collections) {
		List<CommunityCollectionLink> links = m_linkDao.findCollectionsForCommunity(community);
		logger.debug("setCollectionsForCommunity com:" + community + "col:" + collections);
		Set<CollectionRecord> existing = new HashSet<>(); // saved to avoid writing duplicates
		for (CommunityCollectionLink link : links) {
			int pos = collections.indexOf(link.getChild());
			if (pos > -1) {
				link.setPositionInParent(pos);
				logger.debug("set link " + link.getChild() + " to pos " + pos);
				m_linkDao.persistLink(link);
				existing.add(collections.get(pos));
			} else {
				// the link is not deleted; it is parked at an otherwise-unused position in the parent
				link.setPositionInParent(10000);
				// The parked link is still persisted, so it stays among the community's links with
				// position 10000.
				m_linkDao.persistLink(link);
			}
		}
		// add new links
		int cnt = collections.size();
		for (int i = 0; i < cnt; i++) {
			CollectionRecord collection = collections.get(i);
			if (!existing.contains(collection)) {
				CommunityCollectionLink link = new CommunityCollectionLink(community, collection);
				link.setPositionInParent(i);
				m_linkDao.persistLink(link);
			}
		}
	}

	/**
	 * Same as the three-argument version with bUpdateDates false.
	 */
	@Override
	public RecordLinkerStatus setBibsForItem(ItemRecord item, List<BibRecord> bibs) {
		return setBibsForItem(item, bibs, false);
	}

	/**
	 * Reconciles an item's bib links with the list and records each moved, deleted and added pair
	 * in the returned status. A kept link is rewritten only when its index changed. Example: old
	 * links [B1, B2] and the new list [B2, B3] move B2 to 0 (reported as moved), delete B1, and
	 * add B3 at position 1.
	 */
	@Override
	public RecordLinkerStatus setBibsForItem(ItemRecord item, List<BibRecord> bibs, boolean bUpdateDates) {
		RecordLinkerStatus status = new RecordLinkerStatus();
		boolean setBibIsAvailable = false;
		boolean setBibAvailability = false;
		List<BibItemLink> links = m_linkDao.findBibsForItem(item);
		Set<BibRecord> existing = new HashSet<>(); // saved to avoid writing duplicates
		for (BibItemLink link : links) {
			boolean mustPersistBibRecord = false;
			String oldCallNumberPrefix = null;
			BibRecord bibRecord = link.getParent();
			ItemRecord itemRecord = link.getChild();
			// indexOf compares with BibRecord equality, and that index becomes the link's position
			// in the child.
			int pos = bibs.indexOf(bibRecord);
			if (pos > -1) {
				if (link.getPositionInChild() != pos) {
					link.setPositionInChild(pos);
					logger.debug("set link " + link.getChild() + " to pos " + pos);
					status.moved(item.getRecordId(), bibRecord.getRecordId());
					m_linkDao.persistLink(link);
					// Flushed at once, so the new position is written before later DAO work in
					// this call.
					m_linkDao.flush();
				}
				existing.add(bibs.get(pos));
			} else { // delete old:
				logger.debug("delete link " + link);

				// The prefix is taken from the item before its link is deleted. The check below
				// then decides whether the bib still needs that prefix.
				oldCallNumberPrefix = bibAnalyzer.findUsablePrefix(itemRecord);
				m_linkDao.deleteLink(link);
				status.deleted(item.getRecordId(), bibRecord.getRecordId());
				linkmaintManager.updateBibLocations(bibRecord);
				bibRecord.markIndexChanged();
				// With bUpdateDates, the bib's dates are updated from the item on both removal and
				// addition.
				if (bUpdateDates)
					bibRecord.updateDates(item);

				// if the call number prefix is no longer used, delete it from the bib
				if (oldCallNumberPrefix != null) {
					// Only when confirmCallNumberPrefixes reports the prefix unused is it removed,
					// and the changed set is written back through setCallNumberPrefixes.
					boolean isUsed = bibAnalyzer.confirmCallNumberPrefixes(
							bibRecord, itemRecord, oldCallNumberPrefix);
					if (!isUsed) {
						Set<String> oldPrefixes = bibRecord.getCallNumberPrefixes();
						oldPrefixes.remove(oldCallNumberPrefix);
						bibRecord.setCallNumberPrefixes(oldPrefixes);
					}
				}

				// The link deletion is flushed before the bib is persisted, so the bib is saved
				// after its link is gone.
				m_linkDao.flush();
				recordDao.persistRecord(bibRecord);
			}
		}
		// add new links
		int cnt = bibs.size();
		for (int i = 0; i < cnt; i++) {
			BibRecord bib = bibs.get(i);
			if (!existing.contains(bib)) {
				// The item's call number prefix is added to the bib before the new link is created
				// and persisted.
				bibAnalyzer.addCallNumberPrefix(bib, item);
				BibItemLink link = new BibItemLink(bib, item);
				link.setPositionInChild(i);
				logger.debug("new link " + link);
				m_linkDao.persistLink(link);
				m_linkDao.flush();
				status.added(item.getRecordId(), bib.getRecordId());
				linkmaintManager.updateBibLocations(bib);
				bib.markIndexChanged();
				if (bUpdateDates)
					bib.updateDates(item);
				// Only a bib that is not new is persisted here. A new bib is not persisted by this
				// method.
				if (!bib.isNew())
					recordDao.persistRecord(bib);
			}
		}
		return status;
	}

	/**
	 * Only when authoritative does the list decide membership: unlinked ids are looked up and, if
	 * they are items, linked at position 0 in the child, and linked ids missing from the list lose
	 * their links. When not authoritative, no link is added or removed. In both cases
	 * orderChildrenForParent then sets the positions in the parent of the links loaded at the
	 * start. A null list changes nothing.
	 */
	@Override
	public void setItemsForBib(BibRecord bib, List<RecordId> items, boolean authoritative) {
		if (items == null)
			return;

		List<BibItemLink> links = m_linkDao.findItemsForBib(bib);

		if (authoritative) {
			// Starts as every linked item id. Ids found in the list are removed, so whatever
			// remains afterwards is the set of ids to unlink.
			Set<RecordId> existingItemIds = Sets.newHashSet();
			for (BibItemLink link : links)
				existingItemIds.add(link.getChild().getRecordId());
			for (RecordId itemId : items) {
				if (existingItemIds.contains(itemId)) {
					existingItemIds.remove(itemId);
				} else {
					Record record = recordDao.findById(itemId);
					if (record instanceof ItemRecord) {
						ItemRecord item = (ItemRecord)record;
						bibAnalyzer.addCallNumberPrefix(bib, item);
						BibItemLink link = new BibItemLink(bib, item);
						link.setPositionInChild(0);
						m_linkDao.persistLink(link);
						m_linkDao.flush();
						linkmaintManager.updateBibLocations(bib);
						bib.markIndexChanged();
					}
				}
			}
			if (!existingItemIds.isEmpty()) {
				Set<RecordId> itemIdsToRemove = existingItemIds;
				// Walks backwards so that links.remove never shifts an entry not yet visited.
				// Trimming the list keeps deleted links out of the ordering step below.
				for (int i = links.size() -1; i >= 0; i--) {
					BibItemLink link = links.get(i);
					if (itemIdsToRemove.contains(link.getChild().getRecordId())) {
						m_linkDao.deleteLink(link);
						m_linkDao.flush();
						links.remove(link);
						linkmaintManager.updateBibLocations(bib);
						bib.markIndexChanged();
					}
				}
			}
		}

		// A listed id with no loaded link is skipped. A loaded link whose id is not listed is
		// persisted with a null position.
		orderChildrenForParent(bib, items, links);
	}

	/**
	 * Uses the same authoritative rule as setItemsForBib, but an unlinked holding is attached
	 * through setBibForHolding, which also handles prefixes, bib locations and the status of that
	 * holding.
	 */
	@Override
	public void setHoldingsForBib(BibRecord bib, List<RecordId> holdings, boolean authoritative) {
		if (holdings == null)
			return;

		List<BibHoldingLink> links = m_linkDao.findHoldingsForBib(bib);

		if (authoritative) {
			Set<RecordId> existingHoldingIds = Sets.newHashSet();
			for (BibHoldingLink link : links)
				existingHoldingIds.add(link.getChild().getRecordId());
			for (RecordId holdingId : holdings) {
				if (existingHoldingIds.contains(holdingId)) {
					existingHoldingIds.remove(holdingId);
				} else {
					Record record = recordDao.findById(holdingId);
					if (record instanceof HoldingRecord) {
						HoldingRecord holding = (HoldingRecord)record;
						// The status returned by setBibForHolding is discarded.
						setBibForHolding(holding, bib);
					}
				}
			}
			if (!existingHoldingIds.isEmpty()) {
				Set<RecordId> holdingIdsToRemove = existingHoldingIds;
				for (int i = links.size() -1; i >= 0; i--) {
					BibHoldingLink link = links.get(i);
					if (holdingIdsToRemove.contains(link.getChild().getRecordId())) {
						m_linkDao.deleteLink(link);
						m_linkDao.flush();
						links.remove(link);
					}
				}
			}
		}

		orderChildrenForParent(bib, holdings, links);
	}

	/**
	 * Uses the same authoritative rule, attaching unlinked volumes through setBibForVolume.
	 * Deleting a volume link here does not update bib locations or the index flag.
	 */
	@Override
	public void setVolumesForBib(BibRecord bib, List<RecordId> volumes, boolean authoritative) {
		if (volumes == null)
			return;

		List<BibVolumeLink> links = m_linkDao.findVolumesForBib(bib);

		if (authoritative) {
			Set<RecordId> existingVolumeIds = Sets.newHashSet();
			for (BibVolumeLink link : links)
				existingVolumeIds.add(link.getChild().getRecordId());
			for (RecordId volumeId : volumes) {
				if (existingVolumeIds.contains(volumeId)) {
					existingVolumeIds.remove(volumeId);
				} else {
					Record record = recordDao.findById(volumeId);
					if (record instanceof VolumeRecord) {
						VolumeRecord volume = (VolumeRecord)record;
						setBibForVolume(volume, bib);
					}
				}
			}
			if (!existingVolumeIds.isEmpty()) {
				Set<RecordId> volumeIdsToRemove = existingVolumeIds;
				for (int i = links.size() -1; i >= 0; i--) {
					BibVolumeLink link = links.get(i);
					if (volumeIdsToRemove.contains(link.getChild().getRecordId())) {
						m_linkDao.deleteLink(link);
						m_linkDao.flush();
						links.remove(link);
					}
				}
			}
		}

		orderChildrenForParent(bib, volumes, links);
	}

	/**
	 * Only re-positions the volume's existing links through setChildrenForParent. A listed item
	 * with no link gets none here.
	 */
	@Override
	public void setItemsForVolume(VolumeRecord volume, List<ItemRecord> items) {
		List<VolumeItemLink> links = m_linkDao.findItemsForVolume(volume);
		setChildrenForParent(volume, items, links);
	}

	/**
	 * Only re-positions the holding's existing links through setChildrenForParent. No link is
	 * added or removed.
	 */
	@Override
	public void setItemsForHolding(HoldingRecord holding, List<ItemRecord> items) {
		List<HoldingItemLink> links = m_linkDao.findItemsForHolding(holding);
		setChildrenForParent(holding, items, links);
	}

	/**
	 * Matches links to the list by record id. A listed child gets its index as the position in the
	 * parent, persisted only when it changed, and an unlisted child is persisted with a null
	 * position. Example: ids [I3, I1] and links to I1, I2 and I3 give I1 position 1, I2 null and
	 * I3 position 0.
	 */
	void orderChildrenForParent(
			Record parent, List<RecordId> children, List<? extends OrderedChildLink> links) {
		// Above 10000 links, each link written is also evicted from the DAO and nulled in the
		// list, so the list stops referencing it.
		boolean evict = links.size() > 10000;
		int i = -1;
		for (OrderedChildLink link : links) {
			i++;
			// Looks up by the child's RecordId, unlike setChildrenForParent, which compares whole
			// records.
			int pos = children.indexOf(link.getChild().getRecordId());
			if (pos > -1) {
				if (link.getPositionInParent() != pos) {
					link.setPositionInParent(pos);
					logger.debug("set link " + link.getChild() + " to pos " + pos);
					m_linkDao.persistLink(link);
					if (evict) {
						m_linkDao.evictLink(link);
						// set does not change the list's structure, so the enhanced for loop keeps
						// iterating without a concurrent modification error.
						links.set(i, null);
					}
				}
			} else { // new link
				link.setPositionInParent(null);
				logger.debug("new link " + link);
				m_linkDao.persistLink(link);
				if (evict) {
					m_linkDao.evictLink(link);
					links.set(i, null);
				}
			}
		}
	}

	/**
	 * Updates the position in the parent of each existing link to match the given children. Links whose child is not
	 * in the list get a null position.
	 */
	void setChildrenForParent(Record parent, List<? extends Record> children,
			List<? extends OrderedChildLink> links) {
		Set<Record> existing = new HashSet<>(); // saved to avoid writing duplicates
		for (OrderedChildLink link : links) {
			// Compares whole records with equals, taking the first index when a record is listed
			// twice.
			int pos = children.indexOf(link.getChild());
			if (pos > -1) {
				if (link.getPositionInParent() != pos) {
					link.setPositionInParent(pos);
					logger.debug("set link " + link.getChild() + " to pos " + pos);
					m_linkDao.persistLink(link);
				}
				existing.add(children.get(pos));
			} else { // new link
				link.setPositionInParent(null);
				logger.debug("new link " + link);
				m_linkDao.persistLink(link);
			}
		}
	}

	/**
	 * Updates the position in the child of each existing link to match the given parents. Links whose parent is not
	 * in the list get a null position.
	 */
	void setParentsForChild(
			List<? extends Record> parents, Record child, List<? extends OrderedParentLink> links) {
		for (OrderedParentLink link : links) {
			// Matches the link's parent with the records' equals. Unlisted parents are persisted
			// with a null position in the child.
			int pos = parents.indexOf(link.getParent());
			if (pos > -1) {
				if (link.getPositionInChild() != pos) {
					link.setPositionInChild(pos);
					logger.debug("set link " + link.getParent() + " to pos " + pos);
					m_linkDao.persistLink(link);
				}
			} else { // new link
				link.setPositionInChild(null);
				logger.debug("new link " + link);
				m_linkDao.persistLink(link);
			}
		}
	}

	@Override
	public RecordLinkerStatus setHoldingsForItem(ItemRecord item, List<HoldingRecord> holding) {
		return setHoldingsForItem(item, holding, false);
	}

	/**
	 * Reconciles an item's holding links like setBibsForItem and records moved, deleted and added
	 * pairs in the status. Each deletion or addition is flushed at once. The record-info DAO then
	 * updates the item's call number for holding: it gets the removed holding's key on deletion
	 * and null on addition.
	 */
	@Override
	public RecordLinkerStatus setHoldingsForItem(
			ItemRecord item, List<HoldingRecord> holdings, boolean bUpdateDates) {
		RecordLinkerStatus status = new RecordLinkerStatus();
		List<HoldingItemLink> links = m_linkDao.findHoldingsForItem(item);
		Set<HoldingRecord> existing = new HashSet<>(); // saved to avoid writing duplicates
		for (HoldingItemLink link : links) {
			HoldingRecord holdingRecord = link.getParent();
			ItemRecord itemRecord = link.getChild();
			int pos = holdings.indexOf(holdingRecord);
			if (pos > -1) {
				if (link.getPositionInChild() != pos) {
					link.setPositionInChild(pos);
					logger.debug("set link " + link.getChild() + " to pos " + pos);
					status.moved(item.getRecordId(), holdingRecord.getRecordId());
					m_linkDao.persistLink(link);
					m_linkDao.flush();
				}
				existing.add(holdings.get(pos));
			} else { // delete old:
				logger.debug("delete link " + link);
				m_linkDao.deleteLink(link);
				m_linkDao.flush();
				status.deleted(item.getRecordId(), holdingRecord.getRecordId());
				record2Dao.getRecordInfoDao().updateItemCallNumberForHolding(
						item.getRecord2Key(), holdingRecord.getRecord2Key());
				if (bUpdateDates)
					holdingRecord.updateDates(item);
			}
		}
		// add new links
		int cnt = holdings.size();
		for (int i = 0; i < cnt; i++) {
			HoldingRecord holding = holdings.get(i);
			if (!existing.contains(holding)) {
				HoldingItemLink link = new HoldingItemLink(holding, item);
				link.setPositionInChild(i);
				logger.debug("new link " + link);
				m_linkDao.persistLink(link);
				m_linkDao.flush();
				status.added(item.getRecordId(), holding.getRecordId());
				record2Dao.getRecordInfoDao().updateItemCallNumberForHolding(
						item.getRecord2Key(), null);
				if (bUpdateDates)
					holding.updateDates(item);
				// As with bibs, only a holding that is not new is persisted after a link is added.
				if (!holding.isNew()) {
					recordDao.persistRecord(holding);
				}
			}
		}
		return status;
	}

	@Override
	public void setVolumeForItem(ItemRecord item, VolumeRecord volume) {
		setVolumeForItem(item, volume, false);
	}

	/**
	 * The volume is held on the item itself, not as a link row. Nothing happens when both volumes
	 * are null or the new one equals the current one. With bUpdateDates, the old and new volume
	 * both take dates from the item before the switch.
	 */
	@Override
	public void setVolumeForItem(ItemRecord item, VolumeRecord volume, boolean bUpdateDates) {
		VolumeRecord oldVolumeRec = item.getVolumeRecord();
		if ((volume == null && oldVolumeRec == null) || (volume != null && volume.equals(oldVolumeRec))) {
			return;
		}
		if (bUpdateDates) {
			if (oldVolumeRec != null)
				oldVolumeRec.updateDates(item);
			if (volume != null)
				volume.updateDates(item);
		}
		item.setVolumeRecord(volume);
	}

	@Override
	public RecordLinkerStatus setBibForHolding(HoldingRecord holding, BibRecord bib) {
		return setBibForHolding(holding, bib, false);
	}

	/**
	 * Moves a holding from its current bib to the given one, where either may be null. It records
	 * the removal and the addition in the status. An unchanged bib returns a status with nothing
	 * recorded and writes nothing.
	 */
	@Override
	public RecordLinkerStatus setBibForHolding(HoldingRecord holding, BibRecord bib, boolean bUpdateDates) {
		RecordLinkerStatus status = new RecordLinkerStatus();
		// Computed from the holding before the early return and before setBibRecord, so it
		// reflects the holding under its old bib.
		String oldCallNumberPrefix = bibAnalyzer.findUsablePrefix(holding);
		boolean mustPersistBib = false;
		boolean mustPersistOldBib = false;
		BibRecord oldBib = holding.getBibRecord();
		if ((bib == null && oldBib == null)
			|| (bib != null && bib.equals(oldBib))) {
			return status;
		}
		if (bUpdateDates) {
			if (oldBib != null)
				oldBib.updateDates(holding);
			if (bib != null)
				bib.updateDates(holding);
		}
		holding.setBibRecord(bib);
		// Flushes the new bib reference before the prefix and location updates below run.
		m_linkDao.flush();
		if( oldBib != null )
		{
			status.deleted( holding.getRecordId(), oldBib.getRecordId() );
			// if the call number prefix is no longer used, delete it from the bib
			if (oldCallNumberPrefix != null) {
				boolean isUsed = bibAnalyzer.confirmCallNumberPrefixes( oldBib, holding, oldCallNumberPrefix );
				if (!isUsed) {
					Set<String> oldPrefixes = oldBib.getCallNumberPrefixes();
					oldPrefixes.remove(oldCallNumberPrefix);
					oldBib.setCallNumberPrefixes(oldPrefixes);
					oldBib.markIndexChanged();
					mustPersistOldBib = true;
				}
			}
			linkmaintManager.updateBibLocations(oldBib);
			m_linkDao.flush();
		}
		if( bib != null )
		{
			status.added( holding.getRecordId(), bib.getRecordId() );
			// addCallNumberPrefix reports whether it changed the bib. Only then is the new bib
			// marked index-changed.
			if (bibAnalyzer.addCallNumberPrefix(bib, holding) &&
				!mustPersistBib) {
				mustPersistBib = true;
			}
			linkmaintManager.updateBibLocations(bib);
			m_linkDao.flush();
		}
		if (mustPersistBib) {
			bib.markIndexChanged();
		}
		// Set only when the old bib lost a prefix. Location changes alone do not mark it.
		if (mustPersistOldBib) {
			oldBib.markIndexChanged();
		}
		return status;
	}

	@Override
	public void setBibForVolume(VolumeRecord volume, BibRecord bib) {
		setBibForVolume(volume, bib, false);
	}

	/**
	 * Uses the same no-op check and date updates as setBibForHolding, but writes no status, prefix
	 * or location change, and flushes at once.
	 */
	@Override
	public void setBibForVolume(VolumeRecord volume, BibRecord bib, boolean bUpdateDates) {
		BibRecord oldBib = volume.getBibRecord();
		if ((bib == null && oldBib == null)
			|| (bib != null && bib.equals(oldBib))) {
			return;
		}
		if (bUpdateDates) {
			if (oldBib != null)
				oldBib.updateDates(volume);
			if (bib != null)
				bib.updateDates(volume);
		}
		volume.setBibRecord(bib);
		m_linkDao.flush();
	}

	@Override
	public void setCheckout(ItemRecord item, PatronRecord patron) {
		// Set the checkout values in Record2 & subclasses
		record2Dao.getCheckoutLinker().setCheckoutFromItemAuthority(patron, item);
	}

	/**
	 * Clears the members and flushes before setting the new list, so the cleared state is written
	 * before the new membership replaces it.
	 */
	@Override
	public void setMembersForCommunity(CommunityRecord community, List<MemberRecord> members) {
		community.setMembers(null);
		m_linkDao.flush();
		community.setMembers(members);
	}

	/**
	 * Persists a new course link from the link data, flushes, and returns the link's id. Status
	 * code "a" also sets the item's course reserve flag through the bib analyzer.
	 */
	@Override
	public Long addItemForCourse(CourseRecord course, CourseLinkData<ItemRecord> linkData) {
		CourseItemLink link = new CourseItemLink(linkData);
		ItemRecord record = linkData.getChild();
		m_linkDao.persistLink(link);
		m_linkDao.flush();
		if ("a".equals(link.getStatusCode())) {
			bibAnalyzer.setItemIsOnCourseReserve(record);
		}
		return link.getId();
	}

	/**
	 * Deletes the course link that matches the link data, flushes, then has the bib analyzer check
	 * the item's course reserve state again.
	 */
	@Override
	public void removeItemFromCourse(CourseRecord course, CourseLinkData<ItemRecord> linkData) {
		CourseItemLink link = new CourseItemLink(linkData);
		ItemRecord record = linkData.getChild();
		m_linkDao.deleteCourseLink(linkData);
		m_linkDao.flush();
		bibAnalyzer.checkItemIsOnCourseReserve(record);
	}

	/**
	 * Same as addItemForCourse for a bib, using the bib course reserve flag.
	 */
	@Override
	public Long addBibForCourse(CourseRecord course, CourseLinkData<BibRecord> linkData) {
		CourseBibLink link = new CourseBibLink(linkData);
		BibRecord record = linkData.getChild();
		m_linkDao.persistLink(link);
		m_linkDao.flush();
		if ("a".equals(link.getStatusCode())) {
			bibAnalyzer.setBibIsOnCourseReserve(record);
		}
		return link.getId();
	}

	/**
	 * Same as removeItemFromCourse for a bib.
	 */
	@Override
	public void removeBibFromCourse(CourseRecord course, CourseLinkData<BibRecord> linkData) {
		CourseBibLink link = new CourseBibLink(linkData);
		BibRecord record = linkData.getChild();
		m_linkDao.deleteCourseLink(linkData);
		m_linkDao.flush();
		bibAnalyzer.checkBibIsOnCourseReserve(record);
	}

	/**
	 * Only updates positions. For each existing course link, the first entry with the same course
	 * parent supplies the new position in the child, and changed links are persisted together
	 * before one flush. No link is added or deleted. Matched entries are removed from the caller's
	 * list, so on return it holds only the entries that had no link.
	 */
	@Override
	public void setCoursesForItem(ItemRecord item, List<CourseLinkData<ItemRecord>> courses) {
		List<CourseItemLink> links = m_linkDao.findCoursesForItem(item);
		List<CourseItemLink> existingLinks = new ArrayList<>();
		
		for (CourseItemLink link : links) {
			CourseLinkData<ItemRecord> courseToUpdate = null;
			// Courses are matched by the parent record's equals. An entry with no existing link is
			// left unused.
			for (CourseLinkData<ItemRecord> course : courses) {
				if (course.getParent().equals(link.getParent())) {
					courseToUpdate = course;
					break;
				}
			}
			if (courseToUpdate != null) {
				int newPos = courseToUpdate.getPositionInChild();
				if (link.getPositionInChild() != newPos) {
					link.setPositionInChild(newPos);
					existingLinks.add(link);
				}
				// Removing the match also stops a second link to the same course from reusing that
				// entry.
				courses.remove(courseToUpdate);
			}
		}
		
		// Update link records.
		for (CourseItemLink existingLink : existingLinks) {
			// Persisted only after the scan, so each changed link is written once before the
			// single flush below.
			m_linkDao.persistLink(existingLink);
		}
		
		m_linkDao.flush();
	}

	/**
	 * Reconciles all of a course's item links with the link data. A link whose item is listed
	 * takes that entry's data but keeps its own position in the child, other links are deleted,
	 * and entries with no link become new links. analyzerFilter lets each item's reserve flag
	 * change at most once per call. Matched entries are removed from the caller's list.
	 */
	@Override
	public void setItemsForCourse(CourseRecord course, List<CourseLinkData<ItemRecord>> records) {
		if (records == null)
			return;
		List<CourseItemLink> links = m_linkDao.findAllItemsForCourse(course);
		if (logger.isDebugEnabled())
			logger.debug("setRecordsForCourse course:" + course + "rec:" + records);

		Set<CourseLinkData<ItemRecord>> existing = Sets.newHashSet(); // saved to avoid writing duplicates
		Set<Record> analyzerFilter = Sets.newHashSet();
		for (CourseItemLink link : links) {
			// Because the place in the Links collection may have changed, we have to find the new
			// location of this link.
			int pos = -1;
			// Matches by child record with equals, since the list holds link data rather than
			// records, so indexOf on a record cannot be used.
			for (int i = 0; i < records.size(); i++) {
				if (records.get(i).getChild().equals(link.getChild())) {
					pos = i;
					break;
				}
			}
			if (pos > -1) {
				String oldStatus = link.getStatusCode();
				// Removing the matched entry means a later link to the same item finds a later
				// entry or none, and the add loop below never sees this entry.
				CourseLinkData<ItemRecord> updateLink = records.remove(pos);
				// Update existing link record to reflect new course info, keeping its position in the child.
				updateLink.setPositionInChild(link.getPositionInChild());
				link.copy(updateLink);
				String newStatus = link.getStatusCode();
				logger.debug("set link " + link.getChild() + " to pos " + pos);
				m_linkDao.persistLink(link);
				m_linkDao.flush();
				existing.add(updateLink);
				// analyzerFilter.add runs last, so an item is marked handled only once its status
				// has really changed. Example: "a" to "b" checks the reserve state, while "b" to
				// "a" sets it.
				if (newStatus != null && !newStatus.equals(oldStatus) && analyzerFilter.add(link.getChild())) {
					logger.debug("Course status changed " + link.getChild() + " to " + newStatus);
					if ("a".equals(newStatus)) {
						bibAnalyzer.setItemIsOnCourseReserve(link.getChild());
					} else {
						bibAnalyzer.checkItemIsOnCourseReserve(link.getChild());
					}
				}
			} else { // delete old:
				String oldStatus = link.getStatusCode();
				m_linkDao.deleteLink(link);
				m_linkDao.flush();
				// Only deleting a link whose status was "a" can change the item's reserve state,
				// so only that case triggers a check.
				if ("a".equals(oldStatus) && analyzerFilter.add(link.getChild())) {
					bibAnalyzer.checkItemIsOnCourseReserve(link.getChild());
				}
			}
		}
		// add new links
		int cnt = records.size();
		for (int i = 0; i < cnt; i++) {
			CourseLinkData<ItemRecord> linkData = records.get(i);
			// Entries left in records here had no matching link, since every match was removed
			// above.
			if (!existing.contains(linkData)) {
				CourseItemLink link = new CourseItemLink(linkData);
				ItemRecord record = linkData.getChild();
				m_linkDao.persistLink(link);
				m_linkDao.flush();
				if ("a".equals(link.getStatusCode()) && analyzerFilter.add(record) ) {
					bibAnalyzer.setItemIsOnCourseReserve(record);
				}
			}
		}
	}

	/**
	 * Same as setItemsForCourse for bibs, except that matched entries stay in the list and the
	 * link copies the whole entry, position in the child included. The existing set then keeps
	 * those entries from being added again below.
	 */
	@Override
	public void setBibsForCourse(CourseRecord course, List<CourseLinkData<BibRecord>> records) {
		if (records == null)
			return;
		List<CourseBibLink> links = m_linkDao.findAllBibsForCourse(course);
		if (logger.isDebugEnabled())
			logger.debug("setRecordsForCourse course:" + course + "rec:" + records);

		Set<CourseLinkData<BibRecord>> existing = Sets.newHashSet(); // saved to avoid writing duplicates
		Set<Record> analyzerFilter = Sets.newHashSet();
		for (CourseBibLink link : links) {
			int pos = -1;
			for (int i = 0; i < records.size(); i++) {
				if (records.get(i).getChild().equals(link.getChild())) {
					pos = i;
					break;
				}
			}
			if (pos > -1) {
				String oldStatus = link.getStatusCode();
				link.copy(records.get(pos));
				String newStatus = link.getStatusCode();
				logger.debug("set link " + link.getChild() + " to pos " + pos);
				m_linkDao.persistLink(link);
				m_linkDao.flush();
				// The same object that was copied is recorded, so the add loop's contains check
				// skips it.
				existing.add(records.get(pos));
				if (newStatus != null && !newStatus.equals(oldStatus) && analyzerFilter.add(link.getChild())) {
					logger.debug("Course status changed " + link.getChild() + " to " + newStatus);
					if ("a".equals(newStatus)) {
						bibAnalyzer.setBibIsOnCourseReserve(link.getChild());
					} else {
						bibAnalyzer.checkBibIsOnCourseReserve(link.getChild());
					}
				}
			} else { // delete old:
				String oldStatus = link.getStatusCode();
				m_linkDao.deleteLink(link);
				m_linkDao.flush();
				if ("a".equals(oldStatus) && analyzerFilter.add(link.getChild())) {
					bibAnalyzer.checkBibIsOnCourseReserve(link.getChild());
				}
			}
		}
		// add new links
		int cnt = records.size();
		for (int i = 0; i < cnt; i++) {
			CourseLinkData<BibRecord> linkData = records.get(i);
			if (!existing.contains(linkData)) {
				CourseBibLink link = new CourseBibLink(linkData);
				BibRecord record = linkData.getChild();
				m_linkDao.persistLink(link);
				m_linkDao.flush();
				if ("a".equals(link.getStatusCode()) && analyzerFilter.add(record)) {
					bibAnalyzer.setBibIsOnCourseReserve(record);
				}
			}
		}
	}

	@Override
	public RecordLinkerStatus setBibForOrder(OrderRecord order, BibRecord bib) {
		return setBibForOrder(order, bib, false);
	}

	/**
	 * Moves an order between bibs like setBibForHolding but without call number prefixes. Each
	 * non-null bib, old and new, is marked index-changed and has its locations updated, and the
	 * status records the removal and the addition.
	 */
	@Override
	public RecordLinkerStatus setBibForOrder(OrderRecord order, BibRecord bib, boolean bUpdateDates) {
		RecordLinkerStatus status = new RecordLinkerStatus();

		BibRecord oldBib = order.getBibRecord();
		// If one is null, not the other, or they are not equal, set the bib. (E.G., if they are the same object then don't set it)
		if ((bib == null && oldBib == null)
			|| (bib != null && bib.equals(oldBib))) {
			return status;
		}
		if (bUpdateDates) {
			if (oldBib != null)
				oldBib.updateDates(order);
			if (bib != null)
				bib.updateDates(order);
		}
		order.setBibRecord(bib);
		m_linkDao.flush();
		if (oldBib != null) {
			status.deleted(order.getRecordId(), oldBib.getRecordId());
			oldBib.markIndexChanged();
			linkmaintManager.updateBibLocations(oldBib);
		}
		if(bib != null) {
			status.added(order.getRecordId(), bib.getRecordId());
			bib.markIndexChanged();
			linkmaintManager.updateBibLocations(bib);
		}
		return status;
	}

	/**
	 * Uses the same authoritative rule as setHoldingsForBib, attaching unlinked orders through
	 * setBibForOrder and discarding its status.
	 */
	@Override
	public void setOrdersForBib(BibRecord bib, List<RecordId> orders, boolean authoritative) {
		if (orders == null)
			return;

		List<BibOrderLink> links = m_linkDao.findOrdersForBib(bib);

		if (authoritative) {
			Set<RecordId> existingOrderIds = Sets.newHashSet();
			for (BibOrderLink link : links)
				existingOrderIds.add(link.getChild().getRecordId());
			for (RecordId orderId : orders) {
				if (existingOrderIds.contains(orderId)) {
					existingOrderIds.remove(orderId);
				} else {
					Record record = recordDao.findById(orderId);
					if (record instanceof OrderRecord) {
						OrderRecord order = (OrderRecord)record;
						setBibForOrder(order, bib);
					}
				}
			}
			if (!existingOrderIds.isEmpty()) {
				Set<RecordId> orderIdsToRemove = existingOrderIds;
				for (int i = links.size() -1; i >= 0; i--) {
					BibOrderLink link = links.get(i);
					if (orderIdsToRemove.contains(link.getChild().getRecordId())) {
						m_linkDao.deleteLink(link);
						m_linkDao.flush();
						links.remove(link);
					}
				}
			}
		}

		orderChildrenForParent(bib, orders, links);
	}
	

	/**
	 * {@inheritDoc}
	 * <p>
	 * This calls the other version of ##setResourcesForLicense(LicenseRecord, List, boolean) with the boolean
	 * parameter set to false. The list of resources must contain the full set of resources linked to the license
	 * (and not just added or removed items). All linked resources not in this list are removed.
	 */
	@Override
	public void setResourcesForLicense(LicenseRecord license, List<ResourceRecord> resources) {
		setResourcesForLicense(license, resources, false);
	}

	/**
	 * Deletes the links whose resource is not listed, updating that resource's dates from the
	 * license first. It then walks the list assigning positions 0, 1, 2 and so on in the child.
	 * Example: links to R1, R2 and R3 with the list [R3, R1] delete R2, move R3 to 0 and R1 to 1.
	 */
	@Override
	public void setResourcesForLicense(LicenseRecord license, List<ResourceRecord> resources, boolean bUpdateDates) {
		List<ResourceLicenseLink> links = m_linkDao.findResourcesForLicense(license);

		Map<ResourceLicenseLink, ResourceLicenseLink> existingLinks = new HashMap<>();
		
		// Delete links that no longer exist.  Populate the existing links map with remaining links
		for (ResourceLicenseLink link : links) {
			// contains uses the records' equals. Each deletion is flushed as it happens.
			if (!resources.contains(link.getParent())) {
				link.getParent().updateDates(license);
				m_linkDao.deleteLink(link);
				m_linkDao.flush();
				continue;
			}
			// Keyed by the link itself, so a fresh link for the same pair can find the stored one.
			existingLinks.put(link, link);
		}

		int pos = 0;
		for (ResourceRecord resource : resources) {
			// The existing links map is used to update the position of a link that already exists.
			ResourceLicenseLink newLink = new ResourceLicenseLink(resource, license);
			// The lookup depends on ResourceLicenseLink equals and hashCode treating two links
			// with the same resource and license as equal. Otherwise every resource would get a
			// new link.
			ResourceLicenseLink existingLink = existingLinks.get(newLink);
			if (existingLink != null) {
				if (existingLink.getPositionInChild() != pos) {
					existingLink.setPositionInChild(pos);
					m_linkDao.persistLink(existingLink);
				}
			} else {
				resource.updateDates(license);
				newLink.setPositionInChild(pos);
				m_linkDao.persistLink(newLink);
			}
			pos++;
		}
		
		// One flush covers all position changes and new links from the loop above.
		m_linkDao.flush();
	}

	/**
	 * Only re-positions the resource's existing links through setChildrenForParent. No link is
	 * added or removed.
	 */
	@Override
	public void setLicensesForResource(ResourceRecord resource, List<LicenseRecord> licenses) {
		List<ResourceLicenseLink> links = m_linkDao.findLicensesForResource(resource);
		setChildrenForParent(resource, licenses, links);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The list of resources must contain the full set of resources linked to the order (and not just added or
	 * removed items). All linked resources not in this list are removed.
	 */
	@Override
	public void setResourcesForOrder(OrderRecord order, List<ResourceRecord> resources) {
		// Same reconciliation as setResourcesForLicense, without any date updates.
		List<ResourceOrderLink> links = m_linkDao.findResourcesForOrder(order);

		Map<ResourceOrderLink, ResourceOrderLink> existingLinks = new HashMap<>();
		
		// Delete links that no longer exist.  Populate the existing links map with remaining links
		for (ResourceOrderLink link : links) {
			if (!resources.contains(link.getParent())) {
				m_linkDao.deleteLink(link);
				m_linkDao.flush();
				continue;
			}
			existingLinks.put(link, link);
		}

		int pos = 0;
		for (ResourceRecord resource : resources) {
			// The existing links map is used to update the position of a link that already exists.
			ResourceOrderLink newLink = new ResourceOrderLink(resource, order);
			ResourceOrderLink existingLink = existingLinks.get(newLink);
			if (existingLink != null) {
				if (existingLink.getPositionInChild() != pos) {
					existingLink.setPositionInChild(pos);
					m_linkDao.persistLink(existingLink);
				}
			} else {
				newLink.setPositionInChild(pos);
				m_linkDao.persistLink(newLink);
			}
			pos++;
		}
		
		m_linkDao.flush();
	}

	@Override
	public void setOrdersForResource(ResourceRecord resource, List<OrderRecord> orders) {
		List<ResourceOrderLink> links = m_linkDao.findOrdersForResource(resource);
		setChildrenForParent(resource, orders, links);
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * The list of resources must contain the full set of related resources linked to the order (and not just added
	 * or removed items). All linked resources not in this list are removed.
	 */
	@Override
	public void setRelatedResourcesForOrder(OrderRecord order, List<ResourceRecord> resources) {
		List<ResourceOrderRelatedLink> links = m_linkDao.findRelatedResourcesForOrder(order);

		Map<ResourceOrderRelatedLink, ResourceOrderRelatedLink> existingLinks = new HashMap<>();
		
		// Delete links that no longer exist.  Populate the existing links map with remaining links
		for (ResourceOrderRelatedLink link : links) {
			if (!resources.contains(link.getParent())) {
				m_linkDao.deleteLink(link);
				m_linkDao.flush();
				continue;
			}
			existingLinks.put(link, link);
		}

		// Positions are assigned as in the methods above, but no flush follows the writes in this
		// method.
		int pos = 0;
		for (ResourceRecord resource : resources) {
			// The existing links map is used to update the position of a link that already exists.
			ResourceOrderRelatedLink newLink = new ResourceOrderRelatedLink(resource, order);
			ResourceOrderRelatedLink existingLink = existingLinks.get(newLink);
			if (existingLink != null) {
				if (existingLink.getPositionInChild() != pos) {
					existingLink.setPositionInChild(pos);
					m_linkDao.persistLink(existingLink);
				}
			} else {
				newLink.setPositionInChild(pos);
				m_linkDao.persistLink(newLink);
			}
			pos++;
		}
	}

	@Override
	public void setRelatedResourcesForHolding(HoldingRecord holding, List<ResourceRecord> resources) {
		parentLinker.setRelatedResourcesForHolding(holding, resources);
	}

	/**
	 * Points each listed inst at the bib, then clears the bib of each inst that findInstsForBib
	 * returned but the list omits. A null or empty list returns at once, so this method never
	 * unlinks every inst of a bib.
	 */
	@Override
	public void setInstsForBib(BibRecord bib, List<InstRecord> insts) {
		if (insts == null || insts.isEmpty()) {
			return;
		}
		List<InstRecord> currentLinks = m_linkDao.findInstsForBib(bib);
		for (InstRecord instRecord : insts) {
			instRecord.setBibRecord(bib);
			// remove uses equals and drops one occurrence. What is left are the insts to detach.
			currentLinks.remove(instRecord);
		}
		for (InstRecord orphan : currentLinks) {
			orphan.setBibRecord(null);
		}
	}

	@Override
	public void setLocalItemsForInst(InstRecord inst, List<LocalItemRecord> localItems) {
		// An empty ordering means every position comes from the list index in saveRecordLinks.
		Map<RecordId, Integer> ordering = Collections.emptyMap();
		setLocalItemsForInst(inst, localItems, ordering);
	}

	@Override
	public void setLocalItemsForInst(InstRecord inst, List<LocalItemRecord> localItems,
			Map<RecordId, Integer> ordering) {
		// A null list becomes empty, so saveRecordLinks deletes every existing link of the inst.
		if (localItems == null) {
			localItems = Collections.<LocalItemRecord> emptyList();
		}
		List<InstLocalItemLink> links = m_linkDao.findLocalItemsForInst(inst);
		saveRecordLinks(inst, localItems, links, InstLocalItemLink.class, ordering);
	}

	public void deltaSectionRegistrationSeatsForSection(SectionRecord section,
			SortedSet<SectionRegistrationSeat> existingLinks,
			SortedSet<SectionRegistrationSeat> newLinks) {
	}

	@Override
	public void setSectionRegistrationSeatsForSection(SectionRecord section,
			SortedSet<SectionRegistrationSeat> curSeats, SortedSet<SectionRegistrationSeat> newLinks) {
		sectionRegLinker.setSectionRegistrationSeatsForSection(section, curSeats, newLinks);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setBookingsForItem(ItemRecord item, List<Booking> newBookings) {
		if (newBookings == null)
			return;

		List<Booking> existingBookings = m_linkDao.findBookingsForItem(item);

		// First update existing bookings, or delete them if we were given too
		// few.
		int i;
		for (i = 0; i < existingBookings.size() && i < newBookings.size(); i++) {
			BookingImpl existing = (BookingImpl) existingBookings.get(i);
			BookingImpl next = (BookingImpl) newBookings.get(i);
			// copy is skipped when the same object sits in both lists.
			if (existing != next)
				existing.copy(next);
			// mark the updated booking as persistable before persisting it
			existing.setPersistable(true);
			m_linkDao.persistLink(existing);
		}
		// i carries on from the first loop, so only bookings past the new list's length are
		// deleted.
		while (i < existingBookings.size())
			m_linkDao.deleteLink(existingBookings.get(i++));

		// Create links to new bookings
		while (i < newBookings.size()) {
			// Only new bookings past the existing list's length reach this loop, and each is made
			// persistable before it is written.
			BookingImpl next = (BookingImpl) newBookings.get(i++);
			next.setPersistable(true);
			m_linkDao.persistLink(next);
		}
	}

	/**
	 * Persists the links from the parent to each of the new children, deleting links to existing children that are
	 * no longer present and creating links for new children.
	 *
	 * @return the deleted links, or null if there were no existing links
	 */
	@SuppressWarnings("unchecked")
	private <P extends Record, C extends Record, E extends RecordLink<P, C>> List<E> saveRecordLinks(
			P parent, List<C> newChildren, List<E> existingLinks, Class<E> linkClass,
			Map<RecordId, Integer> newChildrenOrdering) {
		// The ordering map is read without a null check, so callers must pass a map, possibly
		// empty.
		if (newChildren == null) {
			newChildren = Collections.emptyList();
		}
		// A null existingLinks returns before anything is written. An empty list still runs the
		// add loop and returns an empty list.
		if (existingLinks == null) {
			return null;
		}
		logger.debug("saveRecordLinks parent:" + parent + "children size:" + newChildren.size());
		Set<Record> existingChildren = Sets.newSet(); // saved to avoid writing duplicates
		// LinkedHashSet keeps list order while dropping duplicates, so a child listed twice gets
		// one link, and the contains checks are hash lookups.
		Set<Record> newChildrenSet = new LinkedHashSet<>(newChildren);
		List<E> deletedLinks = Lists.newArrayList();
		for (E link : existingLinks) {
			Record existingChild = link.getChild();
			if (newChildrenSet.contains(existingChild)) {
				// The first index is the default position. An entry in the ordering map for the
				// child's id overrides it.
				int listIndex = newChildren.indexOf(existingChild);
				if (link instanceof OrderedChildLink) {
					logger.debug("set link " + existingChild + " from pos " + listIndex);
					Integer pos = listIndex;
					if (newChildrenOrdering.containsKey(existingChild.getRecordId())) {
						pos = newChildrenOrdering.get(existingChild.getRecordId());
					}
					((OrderedChildLink)link).setPositionInParent(pos);

				}
				m_linkDao.persistLink(link);
				// Records the list's element equal to the kept child, so the add loop skips it.
				existingChildren.add(newChildren.get(listIndex));
			} else { // delete old:
				m_linkDao.deleteLink(link);
				deletedLinks.add(link);
			}
		}
		// add any new links
		for (Record newChild : newChildrenSet) {
			if (!existingChildren.contains(newChild)) {
				E newLink;
				try {
					// Picks a declared two-argument constructor whose first parameter accepts the
					// parent's class, and the last match wins. If none matches, calling
					// newInstance on null throws, and that is rethrown as a RuntimeException, as
					// is any reflection failure.
					Constructor[] cons = linkClass.getDeclaredConstructors();
					Constructor linkConst = null;
					for (Constructor c : cons) {
						if (c.getParameterTypes().length == 2 && c.getParameterTypes()[0].isAssignableFrom(parent.getClass())) {
							linkConst = c;
						}
					}
					newLink = (E) linkConst.newInstance(parent, newChild);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// Stays 0 for a link that is not ordered, where it is only logged.
				Integer pos = 0;
				// use the explicit ordering if one is given, otherwise the position in the list
				if (newLink instanceof OrderedChildLink) {
					if (newChildrenOrdering.containsKey(newChild.getRecordId())) {
						pos = newChildrenOrdering.get(newChild.getRecordId());
					} else {
						// Example: children [X, Y] with ordering {Y: 5} give X position 0 and Y
						// position 5.
						pos = newChildren.indexOf(newChild);
					}
					((OrderedChildLink)newLink).setPositionInParent(pos);
				}
				logger.debug("saving new link " + newChild + " at pos " + pos);
				m_linkDao.persistLink(newLink);
			}
		}
		return deletedLinks;
	}

	/**
	 * Update inst local holding records: deletes those no longer present and stores the new list on the inst.
	 */
	@Override
	public void setLocalHoldingsForInst(InstRecord inst, List<LocalHoldingRecord> localOrders) {
		setLocalRecordForInst(inst, inst.getLocalHoldings(), localOrders);
		// Only InstRecordImpl stores the new list. For any other implementation, the removed
		// records are still deleted, but the inst keeps its list and a warning is logged.
		if (inst instanceof InstRecordImpl) {
			((InstRecordImpl)inst).setLocalHoldings(localOrders);
		} else {
			logger.warn("Not a persistent implementation:" + inst);
		}
	}

	/**
	 * Update inst local order records: deletes those no longer present and stores the new list on the inst.
	 */
	@Override
	public void setLocalOrdersForInst(InstRecord inst, List<LocalOrderRecord> localOrders) {
		setLocalRecordForInst(inst, inst.getLocalOrders(), localOrders);
		// Same rule as for local holdings: the list is stored only on InstRecordImpl.
		if (inst instanceof InstRecordImpl) {
			((InstRecordImpl)inst).setLocalOrders(localOrders);
		} else {
			logger.warn("Not a persistent implementation:" + inst);
		}
	}

	/**
	 * Deletes the current local records of the inst that are not among the new children.
	 */
	private <E extends LocalRecord> void setLocalRecordForInst(InstRecord inst,
			Collection<E> curChildren, List<E> newChildren) {
		Collection<E> newLinks = newChildren;
		// Lists longer than 10 are copied into a HashSet, so each contains check below is a hash
		// lookup rather than a linear scan.
		if (newLinks.size() > 10) {
			newLinks = new HashSet<>(newLinks);
		}

		for (LocalRecord curChild : curChildren) {
			if (!newLinks.contains(curChild)) {
				// A record no longer listed is deleted as a whole record, not just unlinked from
				// the inst.
				recordDaoDeleteRecord(curChild);
			}
		}
	}

	/**
	 * Wraps the call to recordDao.deleteRecord.
	 */
	private void recordDaoDeleteRecord(Record r) {
		// setLocalRecordForInst is the only caller in this class that deletes whole records.
		recordDao.deleteRecord(r);
	}

}
