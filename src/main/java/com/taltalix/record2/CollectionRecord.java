/*
 * Declares a record that holds digital item records, tracks which users hold a given role, and
 * carries a set of single-character flag properties. Items are added and removed one at a time,
 * while the users for a role are updated by passing a whole collection of user ids in one call.
 */
package com.taltalix.record2;

import com.taltalix.record2.symposia.SymposiaRole;

import java.util.Collection;

public interface CollectionRecord extends Record {

	public Collection<DigitalItemRecord> getItems();
	
	public void addItem(DigitalItemRecord item);

	public void removeItem(DigitalItemRecord item);
	
	public boolean isRoleAssigned(SymposiaRole role, RecordId userId);
	
	public void updateRoleAssignments(SymposiaRole role, Collection<RecordId> userIds);
	
	// flag-like properties

	public char getConfidential();
	public void setConfidential(char flag);

	public char getReview();
	public void setReview(char flag);

	public char getPublish();
	public void setPublish(char flag);

	public char getEdit();
	public void setEdit(char flag);

	public char getSuppress();
	public void setSuppress(char flag);

	public char getKdownload();
	public void setKdownload(char flag);

	public char getKwatermark();
	public void setKwatermark(char flag);

	public char getKrestricted();
	public void setKrestricted(char flag);

	public char getKindexable();
	public void setKindexable(char flag);
	
}
