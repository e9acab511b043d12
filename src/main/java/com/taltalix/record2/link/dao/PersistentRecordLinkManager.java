/*
 * Answers record-link queries from the database. The link DAO finds the links for a key within
 * that key's own record type. For typed lookups, each link is turned into a key by resolving one
 * of its hashes through the hash DAO, and keys of the wrong type are then filtered out.
 */
package com.taltalix.record2.link.dao;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordLinkManager;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.RecordLinkDao;

import java.util.List;

public class PersistentRecordLinkManager implements RecordLinkManager {

	private final RecordLinkDao linkDao;

	private final RecordHashDao hashDao;

	public PersistentRecordLinkManager (RecordLinkDao linkDao, RecordHashDao hashDao) 
	{
		this.linkDao = linkDao;
		this.hashDao = hashDao;
	}

	@Override
	public int countClassicLinksFor(RecordKey recordKey) 
	{
		List<RecordKeyLink> links 
		= linkDao.findRecordKeyLinks(ImmutableList.of(recordKey), recordKey.getRecordType(), null);
		// The count is just the size of the DAO's list for this key and its own record type, with
		// null passed as the third argument.
		return links.size();
	}

	@Override
	public Iterable<RecordKey> findClassicLinksOfTypeFor(RecordKey recordKey, RecordType linkType) 
	{
		// Guava's transform and filter return lazy views, so the hash DAO lookups run each time
		// the result is iterated, not when this method returns.
		return Iterables.filter(
				Iterables.transform(
						linkDao.findRecordKeyLinks(ImmutableList.of(recordKey), recordKey.getRecordType(), null),
						new LinkToKey(linkType)),
						new KeyOfType(linkType));
	}

	/**
	 * Takes the parent hash when the link's parent type is the requested type, and the child hash
	 * otherwise, then resolves that hash to a key.
	 */
	private class LinkToKey implements Function<RecordKeyLink, RecordKey> {
		private final RecordType linkType;
		private LinkToKey (RecordType linkType) { this.linkType = linkType; }
		@Override
		public RecordKey apply(RecordKeyLink link) {
			return hashDao.getKey(linkType == link.getParentType() ? link.getParentHash() : link.getChildHash());
		}
	}

	private class KeyOfType implements Predicate<RecordKey> {
		private final RecordType recordType;
		private KeyOfType (RecordType recordType) { this.recordType = recordType; }
		@Override
		public boolean apply(RecordKey key) {
			// Drops keys of any other type; for example, when the parent type didn't match, the
			// child end is used, and it survives only if its own type matches.
			return key.getRecordType() == recordType;
		}
	}
}
