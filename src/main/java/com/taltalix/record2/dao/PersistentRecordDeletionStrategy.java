package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.CollectionRecord;
import com.taltalix.record2.CommunityRecord;
import com.taltalix.record2.DigitalItemRecord;
import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.LinkmaintManager;
import com.taltalix.record2.LocalHoldingRecord;
import com.taltalix.record2.LocalOrderRecord;
import com.taltalix.record2.MemberRecord;
import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.ProgramRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordDeletionStrategy;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordLink;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SectionRecord;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.Suite2Lookup;
import com.taltalix.util.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * RecordDeletionStrategy backed by the record and link DAOs.
 * 
 * When an institution is deleted, all of its local holdings and local orders
 * are deleted as well (except on the "sky" site).
 */
public class PersistentRecordDeletionStrategy implements RecordDeletionStrategy {

	private RecordDao m_recordDao;
	private RecordLinkDao m_linkDao;
	private Suite2Lookup m_suite2Lookup;	
	private LinkmaintManager m_linkmaintManager;	
	protected static Logger logger = Logger.getLogger(PersistentRecordDeletionStrategy.class);

	/**
	 * Because this is false, the institution branch always empties the local record lists of an
	 * InstRecordImpl.
	 */
	static final boolean deleteOrphanedLocalItems = false;
	/**
	 * Read once at class load from the environment variable "site". When it equals "sky", deleting
	 * an institution leaves its local holdings and local orders in place.
	 */
	private static final boolean onSkyRV = "sky".equals(System.getenv("site"));	
    public PersistentRecordDeletionStrategy(RecordDao recordDao, RecordLinkDao linkDao) {
		m_recordDao = recordDao;
		m_linkDao = linkDao;
	}	
    
    public void setSuite2Lookup(Suite2Lookup suite2Lookup) {
    	m_suite2Lookup = suite2Lookup;
    }    
    public void setLinkmaintManager(LinkmaintManager linkmaintManager) {
    	m_linkmaintManager = linkmaintManager;
    }  
    
	/**
	 * Type-specific cleanup runs first, then the record itself is deleted, then any post-process
	 * actions run. Linked parent keys are gathered here, while the record and its links still
	 * exist. A null record is a no-op.
	 */
	@Override
	public void deleteRecord(Record record, Date deletionDate)  {
		if (record == null)
			return;
		Map<PostProcessAction, Collection<RecordKey>> postProcessActions = new HashMap<PostProcessAction, Collection<RecordKey>>();		
		
		if (record instanceof CollectionRecord) {			
            final CollectionRecord coll = (CollectionRecord) record;

            // remove community / collection links
            final List<CommunityCollectionLink> communityLinks = 
                m_linkDao.findCommunitiesForCollection(coll);
            for (CommunityCollectionLink link : communityLinks) {
                m_linkDao.deleteLink(link);
            }

            // remove digital items from the collection (unlink them)
            // NOTE: the digital item records themselves are not deleted
            if (coll instanceof CollectionRecordImpl) {
                // Iterates a copy so that removeItem can change the collection's own item set
                // during the loop.
                final Set<DigitalItemRecord> items = new HashSet<>
                    (((CollectionRecordImpl) coll).getItems());
                for (DigitalItemRecord item : items) {
                    coll.removeItem(item);
                    // Only the link is dropped; each item stays and is persisted with its changed
                    // membership.
                    m_recordDao.persistRecord(item);
                }
            }            
		}
		 
		else if (record instanceof MemberRecord) {
			final MemberRecord member = (MemberRecord) record;

			// remove community / member links
			final List<CommunityRecord> communities = m_linkDao.findCommunitiesForMember(member);
			for (CommunityRecord community : communities) {
				List<MemberRecord> members = community.getMembers();
				final List<MemberRecord> newMembers = new ArrayList<>();

				// create a new set of links, but do *not again* add the
				// record we are trying to delete
				for (MemberRecord r : members) {
					// Members are compared with equals, so every entry equal to the deleted member
					// is dropped.
					if (!r.equals(member)) {
						newMembers.add(r);
					}
				}
				// Clear the members and flush before assigning the new list.
				community.setMembers(null);
				m_linkDao.flush();
				community.setMembers(newMembers);
				m_linkDao.flush();
			}
		}
		else if (record instanceof InstRecord) {
			final InstRecord inst = (InstRecord) record;
			// Delete local recs associated with this deleted institution.
			if(!onSkyRV) {
				daoDeleteChildRecords(inst.getLocalHoldings(), deletionDate);
				daoDeleteChildRecords(inst.getLocalOrders(), deletionDate);
			}
			
			final List<InstLocalItemLink> links = m_linkDao.findLocalItemsForInst(inst);
			for (InstLocalItemLink link : links) {
				m_linkDao.deleteLink(link);
			}
			if(!deleteOrphanedLocalItems && inst instanceof InstRecordImpl) {
				InstRecordImpl impl = (InstRecordImpl)inst;
				// Replace the local record lists with empty lists rather than null.
				List<LocalOrderRecord> emptyOrders = Collections.emptyList();
				List<LocalHoldingRecord> emptyHoldings = Collections.emptyList();
				impl.setLocalOrders(emptyOrders);
				impl.setLocalHoldings(emptyHoldings);
			}
		}

		// If item, holding, order, section, get linked parent keys, keep for postProcessActions

		else if (record instanceof BibRecord) {
			// Every institution pointing at this bib has its bib reference cleared and is saved,
			// so none still refers to the deleted bib.
			List<InstRecord> links = m_linkDao.findInstsForBib((BibRecord)record);
			for (InstRecord inst : links) {
					inst.setBibRecord(null);
					m_recordDao.persistRecord(inst);
			}
		}

		else if (record instanceof ItemRecord) {
			// The behavior string lists the record types that get link maintenance, with "def" as
			// the default. contains is a substring test on the whole string.
			if (m_suite2Lookup.getBehaviorString(BehaviorKeyConstant.LINK_MAINTENANCE_RECTYPES, "def").contains(RecordType.ITEM.toString())) {
				// Keys of the linked bibs are collected before the delete, for the post-process
				// step.
				postProcessActions.put(PostProcessAction.LINKMAINT, m_linkDao.findLinkedRecordKeys(record.getRecord2Key(), RecordType.BIB));
			}
		}
		else if (record instanceof HoldingRecord) {
			if (m_suite2Lookup.getBehaviorString(BehaviorKeyConstant.LINK_MAINTENANCE_RECTYPES, "def").contains(RecordType.HOLDING.toString())) {
				postProcessActions.put(PostProcessAction.LINKMAINT, m_linkDao.findLinkedRecordKeys(record.getRecord2Key(), RecordType.BIB));
			}
		}
		else if (record instanceof OrderRecord) {
			if (m_suite2Lookup.getBehaviorString(BehaviorKeyConstant.LINK_MAINTENANCE_RECTYPES, "def").contains(RecordType.ORDER.toString())) {
				postProcessActions.put(PostProcessAction.LINKMAINT, m_linkDao.findLinkedRecordKeys(record.getRecord2Key(), RecordType.BIB));
			}
		}
		else if (record instanceof SectionRecord) {
			if (m_suite2Lookup.getBehaviorString(BehaviorKeyConstant.LINK_MAINTENANCE_RECTYPES, "def").contains(RecordType.SECTION.toString())) {
				Collection<RecordKey> parentList = new ArrayList<RecordKey>();
				// A section with no parent program still registers LINKMAINT, with an empty key
				// list, so the post step does nothing for it.
				ProgramRecord prog = ((SectionRecord)record).getParent();
				if(prog != null)
					parentList.add(prog.getRecord2Key());
				
				postProcessActions.put(PostProcessAction.LINKMAINT, parentList);
			}
		}
		// Sections are removed and deleted before the program itself
		else if( record instanceof ProgramRecord) {
			final ProgramRecord prog = (ProgramRecord)record;
			// Removing through the iterator shrinks the program's live section list as each
			// section is deleted. Removing inside a for-each loop would throw
			// ConcurrentModificationException.
			for(Iterator<SectionRecord> it = prog.getSections().iterator();it.hasNext();) {
				final SectionRecord child = it.next();
				it.remove(); // removes child from the program's list
				daoDeleteRecord(child, deletionDate);
			}
			// On ProgramRecordImpl this only clears the section list.
			prog.setSections(null);
		}
		// Runs for every record type, including those with no branch above.
		daoDeleteRecord(record, deletionDate);
		postDeleteRecord(record, postProcessActions);
	}
	/**
	 * Returns the parent of each link in iteration order. An empty input gives an empty result.
	 */
	private Collection<Record> _getParentRecords(Collection<? extends RecordLink> links) {
		Collection<Record> records = new ArrayList<Record>();
		for (RecordLink link : links) {
			records.add(link.getParent());
		}
		return records;	
	}

	/**
	 * Program keys update program locations. Any other key type updates bib locations.
	 */
	private void postDeleteRecord( Record record, Map<PostProcessAction, Collection<RecordKey>> postActions) {
		//get list of actions, for each, call with list/collection of RecordKeys from map.via keyset 
		for (PostProcessAction postAction : postActions.keySet()) {
			Collection<RecordKey> linkedKeys = postActions.get(postAction); //parents
		switch (postAction) {
			case LINKMAINT :
				for (RecordKey linkedKey : linkedKeys) {
					if (linkedKey.getRecordType() == RecordType.PROGRAM)
						m_linkmaintManager.updateProgramLocations(linkedKey);
					else
						m_linkmaintManager.updateBibLocations(linkedKey);
				}
			break;
			}
		}
	}
	

	private void daoDeleteChildRecords(List<? extends Record> children, Date deletionDate) {
		for (Record c : children)	daoDeleteRecord(c, deletionDate);
	}

	private void daoDeleteRecord(Record r, Date deletionDate) {
		m_recordDao.deleteRecord(r, deletionDate);
	}
	
    /*
     * Take the parent record, the child LocalItem, and the list of all links to that LocalItem and return child if orphan.
     */
    static <E extends RecordLink<P,C>, P extends Record, C extends Record> List<C> getOrphanedChildren(P parentRecord, C localItem, List<E> linksToChild) {
    	RecordId parentId = parentRecord.getRecordId();
    	List<C> orphanedChildren = Lists.newArrayList();
    	// Starts true, so an empty link list, or links whose parent is null or has parentRecord's
    	// id, leave the child orphaned. For example, links to parents A, A and null with
    	// parentRecord A return [localItem]. Any link to another parent B returns an empty list.
    	boolean isOrphanedChild = true;
		for (RecordLink<P,C> linkToLocalItem: linksToChild) {
			Record p = (linkToLocalItem != null  && linkToLocalItem.getParent() != null )? linkToLocalItem.getParent() : null; // wrap in record to get RecordId
			// Parents are compared by RecordId equals, not by object identity.
			if (p != null && !p.getRecordId().equals(parentId)) { // This link is to a different parent, therefore child is not orphaned
				isOrphanedChild = false;
				break;
			}
		}
			
		if (isOrphanedChild)
			orphanedChildren.add(localItem);
		return orphanedChildren;
    }
}
