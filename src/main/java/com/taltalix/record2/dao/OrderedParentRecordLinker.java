/*
 * Keeps the ordered links between one holding and its parent resources in step with a given list
 * of resources, through a RecordLinkDao. It first loads the holding's current links and deletes
 * any whose parent is no longer in the list. It then walks the list in order, giving each resource
 * its index as the position. A matching link that is kept only has its position updated when it
 * differs, and a new link is persisted when none matches.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.ResourceRecord;
import com.taltalix.util.Maps;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OrderedParentRecordLinker {
	/**
	 * All reads and writes of links go through this DAO. Nothing here opens or commits a
	 * transaction.
	 */
	private RecordLinkDao m_linkDao;
	
	protected Logger logger = Logger.getLogger(getClass());
	
	public OrderedParentRecordLinker(RecordLinkDao linkDao) {
		m_linkDao = linkDao;
	}
	
	public void setRelatedResourcesForHolding(HoldingRecord holding, 
			List<ResourceRecord> resources) 
	{
		List<ResourceHoldingRelatedLink> links = 
			m_linkDao.findRelatedResourcesForHolding(holding);
		
		// Maps each kept link to itself, so a freshly built link can be looked up to get back the
		// stored instance. A lookup only hits when ResourceHoldingRelatedLink's equals/hashCode
		// treat the new link as equal to a stored one.
		Map<ResourceHoldingRelatedLink, ResourceHoldingRelatedLink> existingLinks =
			Maps.newHashMap();
		
		// find and delete any obsolete data
		for (ResourceHoldingRelatedLink link : links)
		{
			// Membership uses ResourceRecord.equals. Each link deleted here is flushed at once,
			// before any later persist call.
			if (!resources.contains(link.getParent()))
			{
				m_linkDao.deleteLink(link);
				m_linkDao.flush();
			}
			else
				existingLinks.put(link, link);
		}
		
		// Example: resources [A, B] with existing links B at 0 and C. C is deleted, a new link is
		// persisted for A at 0, and B's link is updated to 1 and persisted.
		int pos = 0;
		for (ResourceRecord resource : resources)
		{
			ResourceHoldingRelatedLink newLink = 
				new ResourceHoldingRelatedLink(resource, holding, pos);
			
			ResourceHoldingRelatedLink existingLink = existingLinks.get(newLink);
			if (existingLink != null)
			{
				// Only a changed position causes a write, so links already in place produce no
				// persist call.
				if (existingLink.getPositionInChild() != pos)
				{
					existingLink.setPositionInChild(pos);
					m_linkDao.persistLink(existingLink);
				}
			}
			else
			{
				newLink.setPositionInChild(pos);
				m_linkDao.persistLink(newLink);
			}
			
			pos++;
		}
	}
}
