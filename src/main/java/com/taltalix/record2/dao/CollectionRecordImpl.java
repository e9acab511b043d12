/*
 * Holds a collection record's digital items and its role assignments, and stores its access and
 * visibility flags as char record properties. addItem and removeItem also update the parent
 * back-reference on DigitalItemRecordImpl items, while removeItem2 only drops the item from the
 * list. Role assignments pair a role with a record id, and updateRoleAssignments replaces all
 * assignments for one role. Callers receive the items only through a read-only view.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.CollectionRecord;
import com.taltalix.record2.DigitalItemRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.symposia.RoleAssignment;
import com.taltalix.record2.symposia.SymposiaRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CollectionRecordImpl extends RecordImpl implements CollectionRecord {

	/**
	 * A list, so adding the same item twice stores it twice, and remove drops only the first
	 * occurrence.
	 */
	private Collection<DigitalItemRecord> items = new ArrayList<DigitalItemRecord>();

	//Role assignments of records to this collection.
	private Set<RoleAssignment> roleAssignments = new HashSet<RoleAssignment>();
	
	protected CollectionRecordImpl() {}
	
	CollectionRecordImpl(RecordId recId) {
		super(recId);
	}
	@Override
	public void addItem(DigitalItemRecord item) {
		items.add(item);
		if (item instanceof DigitalItemRecordImpl) {
			((DigitalItemRecordImpl) item).setParent(this);
		}
	}

	@Override
	public void removeItem(DigitalItemRecord item) {
		items.remove(item);
		if (item instanceof DigitalItemRecordImpl) {
			((DigitalItemRecordImpl) item).setParent(null);
		}
	}
    /**
     * Unlike removeItem, this leaves the item's parent reference pointing at this collection.
     */
    public void removeItem2(DigitalItemRecord item) {
        items.remove(item);
    }

	@Override
	public boolean isRoleAssigned(SymposiaRole role, RecordId recordId) {
		if (role == null || recordId==null) return false;
		// Builds a probe assignment and relies on RoleAssignment equality for the set lookup.
		return roleAssignments.contains(new RoleAssignment(role, recordId));
	}

	/**
	 * Role assignments:  If recordIds null or empty then remove all records
	 * for the role.
	 */
	@Override
	public void updateRoleAssignments(SymposiaRole role, Collection<RecordId> recordIds) {
		
		//Remove any existing role assignments that are not in recordIds.
		Set<RoleAssignment> remove = new HashSet<RoleAssignment>();
		for (RoleAssignment assignment : roleAssignments) {
			// Roles are compared by reference. Example: for {(r,A), (r,B), (s,A)} with ids [B, C],
			// (r,A) is removed, (r,C) is added, (r,B) stays once and (s,A) is untouched.
			if (assignment.getRole() ==role && (recordIds==null || recordIds.contains(assignment.getRecordId())==false)) {
				remove.add(assignment);
			}
		}
		
		// Removal happens after the loop, because removing inside the for-each over the set would
		// throw ConcurrentModificationException.
		if (!remove.isEmpty()) {
			roleAssignments.removeAll(remove);
		}
		
		if (recordIds != null) {
			for (RecordId recordId : recordIds) {
				roleAssignments.add(new RoleAssignment(role, recordId));
			}
		}
	}

	@Override
	public char getConfidential() {
		// The second argument is the default. Download and indexable use 'y'; the other flags use
		// 'n'.
		return getCharProperty(RecordPropertyId.K_CONFIDENTIAL, 'n');
	}

	@Override
	public void setConfidential(char c) {
		setCharProperty(RecordPropertyId.K_CONFIDENTIAL, c);
	}

	@Override
	public char getReview() {
		return getCharProperty(RecordPropertyId.K_REVIEW, 'n');
	}

	@Override
	public void setReview(char c) {
		setCharProperty(RecordPropertyId.K_REVIEW, c);
	}

	@Override
	public char getPublish() {
		return getCharProperty(RecordPropertyId.K_PUBLISH, 'n');
	}

	@Override
	public void setPublish(char c) {
		setCharProperty(RecordPropertyId.K_PUBLISH, c);
	}

	@Override
	public char getEdit() {
		return getCharProperty(RecordPropertyId.K_EDIT, 'n');
	}

	@Override
	public void setEdit(char c) {
		setCharProperty(RecordPropertyId.K_EDIT, c);
	}

	@Override
	public char getSuppress() {
		return getCharProperty(RecordPropertyId.K_SUPPRESS, 'n');
	}

	@Override
	public void setSuppress(char c) {
		setCharProperty(RecordPropertyId.K_SUPPRESS, c);
	}

	@Override
	public char getKdownload() {
	    return getCharProperty(RecordPropertyId.K_DOWNLOAD, 'y');
	}

	@Override
	public void setKdownload(char c) {
	    setCharProperty(RecordPropertyId.K_DOWNLOAD, c);
	}
	
	@Override
	public char getKwatermark() {
	    return getCharProperty(RecordPropertyId.K_WATERMARK, 'n');
	}

	@Override
	public void setKwatermark(char c) {
	    setCharProperty(RecordPropertyId.K_WATERMARK, c);
	}
	
	@Override
	public char getKrestricted() {
	    return getCharProperty(RecordPropertyId.K_RESTRICTED, 'n');
	}

	@Override
	public void setKrestricted(char c) {
	    setCharProperty(RecordPropertyId.K_RESTRICTED, c);
	}		
	
	@Override
	public char getKindexable() {
	    return getCharProperty(RecordPropertyId.K_INDEXABLE, 'y');
	}

	@Override
	public void setKindexable(char c) {
	    setCharProperty(RecordPropertyId.K_INDEXABLE, c);
	}

	@Override
	public Collection<DigitalItemRecord> getItems() {
		// A view rather than a copy: later addItem calls show through it, but callers cannot
		// modify the list.
		return Collections.unmodifiableCollection(this.items);
	}	
}
