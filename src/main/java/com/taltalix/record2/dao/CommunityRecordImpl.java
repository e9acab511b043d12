/*
 * Represents a community record with its subcommunities, its members and a suppress flag.
 * setSubcommunities takes in only CommunityRecordImpl entries and points each one's parent at this
 * community. setMembers copies the given list into the held list, so getMembers always returns
 * that same live list.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.CommunityRecord;
import com.taltalix.record2.MemberRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;

import java.util.ArrayList;
import java.util.List;

public class CommunityRecordImpl extends RecordImpl implements
		CommunityRecord {

	private CommunityRecordImpl parent;
	private List<CommunityRecord> subcommunities = new ArrayList<CommunityRecord>();
	private List<MemberRecord> members = new ArrayList<MemberRecord>();

	protected CommunityRecordImpl() {}

	CommunityRecordImpl(RecordId recId) {
		super(recId);
	}

	@Override
	public void setSubcommunities(List<CommunityRecord> subcommunities) {
		// Clearing comes first. A null argument then throws at the loop, and entries that are not
		// CommunityRecordImpl are skipped silently.
		this.subcommunities.clear();
		
		for (CommunityRecord rec : subcommunities) {
			if (rec instanceof CommunityRecordImpl) {
				CommunityRecordImpl subcommunity = (CommunityRecordImpl) rec;
				subcommunity.parent = this;
				this.subcommunities.add(subcommunity);
			}
		}
	}

	@Override
	public List<MemberRecord> getMembers() {
		// Returns the live internal list, so changes made by callers change this community.
		return members;
	}

	@Override
	public void setMembers(List<MemberRecord> members) {
		// Without this check, passing the list returned by getMembers would empty it through clear
		// before addAll could copy it.
		if (members == this.members) return;
		this.members.clear();
		if (members != null)
		{
			this.members.addAll(members);
		}
		
	}

	@Override
	public char getSuppress() {
		// The default is 'n' when the property is unset.
		return getCharProperty(RecordPropertyId.U_SUPPRESS, 'n');
	}

	@Override
	public void setSuppress(char c) {
		setCharProperty(RecordPropertyId.U_SUPPRESS, c);
	}
}
