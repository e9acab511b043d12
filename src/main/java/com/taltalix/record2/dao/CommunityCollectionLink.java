/*
 * Links one community, as parent, to one collection, as child, and records the position on each
 * side. The parent and child hashes are the records' ids. Equality and hashCode use only the two
 * records, so links that differ only in position are equal. The position setters are
 * package-private, so only this package reorders links.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.CollectionRecord;
import com.taltalix.record2.CommunityRecord;
import com.taltalix.record2.RecordLink;
import com.taltalix.record2.RecordType;

public class CommunityCollectionLink implements RecordLink<CommunityRecord, CollectionRecord> {

	public static final int MAX_LINKS = 10000;
	
	private int id;
	private CommunityRecord community;
	private int communityPosition;
	private CollectionRecord collection;
	private int collectionPosition;
	
	protected CommunityCollectionLink() {
		
	}
	
	CommunityCollectionLink(CommunityRecord comm, CollectionRecord coll) {
		community = comm;
		collection = coll;
	}
	
	public RecordType getParentType() {
		return RecordType.COMMUNITY;
	}

	public RecordType getChildType() {
		return RecordType.COLLECTION;
	}

	/**
	 * Returns the record id, which can be null if the record has none yet.
	 */
	public Long getParentHash() {
		return community.getId();
	}

	public Long getChildHash() {
		return collection.getId();
	}

	public CommunityRecord getParent() {
		return community;
	}

	public int getPositionInParent() {
		return communityPosition;
	}

	void setPositionInParent(int pos) {
		communityPosition = pos;
		
	}

	public CollectionRecord getChild() {
		return collection;
	}

	public int getPositionInChild() {
		return collectionPosition;
	}

	void setPositionInChild(int pos) {
		collectionPosition = pos;
	}

	public boolean equals(Object obj) {
		// The instanceof test also rejects null.
		if (this==obj) return true;
		if (obj instanceof CommunityCollectionLink == false) return false;
		
		// Positions are ignored, and a link whose community or collection is null throws here.
		return community.equals(((CommunityCollectionLink)obj).community) &&
				collection.equals(((CommunityCollectionLink)obj).collection);
	}

	public int hashCode() {
		return community.hashCode() + 37*collection.hashCode();
	}
}
