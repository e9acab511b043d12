/*
 * Mutable RecordStatus holder for a record key, a deletion date, and flags for past and current
 * locking. Each field is filled by a plain setter with no checks, so any of them may be null or
 * unset.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordStatus;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class RecordStatusImpl implements RecordStatus {

	private RecordKey recordKey;
	private Date deletionDate;
	private boolean wasLocked;
	private boolean isLocked;;

	@Override public RecordKey getRecordKey(){
		return recordKey;
	}
	
	public void setRecordKey(RecordKey value){
		this.recordKey = value;
	}

	@Override
    public Date getDeletionDate() {
		return deletionDate;
	}
	
	/**
	 * Keeps the given Date reference itself, so later changes to that Date object show through
	 * getDeletionDate.
	 */
	public void setDeletionDate(Date value){
		this.deletionDate = value;
	}

	@Override
	public boolean wasLocked() {
		return wasLocked;
	}
	
	public void setWasLocked(boolean value){
		this.wasLocked = value;
	}

	@Override
	public boolean isLocked() {
		return isLocked;
	}

	public void setIsLocked(boolean value){
		this.isLocked = value;
	}
	
	@Override
    public String toString(){
		// Prints each field by reflection in SIMPLE_STYLE, so fields added later appear without
		// changing this method.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
	}

}
