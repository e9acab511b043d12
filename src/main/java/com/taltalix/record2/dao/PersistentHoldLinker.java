/*
 * Reconciles the stored holds of a record with a new collection of holds. Real records that are
 * not patrons are treated as authoritative: every stored hold missing from the new collection is
 * deleted and every new hold is updated. Patron records and virtual records only delete or update
 * holds whose other side is virtual. The hold DAO and link DAO are reached through the injected
 * Record2Dao.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.Hold;
import com.taltalix.record2.HoldLinker;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class PersistentHoldLinker implements HoldLinker
{
	private Record2Dao record2;
	
	/**
	 * Only the first non-null DAO is kept; later calls are ignored.
	 */
	public void setRecord2Dao(Record2Dao dao)
	{
		if (record2 == null)
			record2 = dao;
	}
	
	@Override
	public boolean isRecIdAuthoritative(RecordId recId, RecordId otherRecId)
	{
		// A non-patron record is authoritative when it is real; a patron only when the other
		// record is virtual.
		if (recId.getRecordType() != RecordType.PATRON)
			return !recId.isVirtual();
		
		return otherRecId.isVirtual();	// A patron is authoritative only when the other record is virtual
	}
	
	@Override
	public void setHolds(Record record, Collection<Hold> newHolds)
	{
		RecordId recId = record.getRecordId();

		// Patron records and virtual records take the non-authority path.
		boolean isDefinitelyAuth = (recId.getRecordType() != RecordType.PATRON) && !recId.isVirtual();
		if (isDefinitelyAuth)
			setHoldsForAuthority(record, newHolds);
		else
			setHoldsForNonAuthority(record, newHolds);
	}
	
	private void setHoldsForAuthority(Record record, Collection<Hold> newHolds)
	{
		List<Hold> currentHolds = record2.getHoldDao().list(record);
		RecordId recId = record.getRecordId();
		deleteMissing(recId, currentHolds, newHolds); // delete long-gone holds
		save(recId, newHolds, false);
	}

	private void setHoldsForNonAuthority(Record record, Collection<Hold> newHolds)
	{
		List<Hold> currentHolds = record2.getHoldDao().list(record);
		RecordId recId = record.getRecordId();
		deleteMissingVirtuals(recId, currentHolds, newHolds);
		save(recId, newHolds, true);
	}

	
	private void save(RecordId recId, Collection<Hold> newHolds, boolean otherVirtualsOnly)
	{
		for (Hold hold : newHolds)
		{
			// Updates every hold when otherVirtualsOnly is false, otherwise only holds whose other
			// record is virtual; one flush follows the whole loop.
			if (!otherVirtualsOnly || (otherVirtualsOnly && getOtherRecId(recId, hold).isVirtual()))
				record2.getHoldDao().update(hold);
		}
		record2.getRecordLinkDao().flush();
	}

	private RecordId getOtherRecId(RecordId recId, Hold hold)
	{
		// For a patron record the other side is the hold's parent; otherwise it is the hold's
		// patron.
		if (recId.getRecordType() == RecordType.PATRON)
			return hold.getParentRecordId();
		else
			return hold.getPatronRecord().getRecordId();
	}
	
	private void deleteMissing(RecordId recId, Collection<Hold> currentHolds, Collection<Hold> newHolds)
	{
		delete(recId, currentHolds, newHolds, false);
	}

	private void deleteMissingVirtuals(RecordId recId, Collection<Hold> currentHolds, Collection<Hold> newHolds)
	{
		delete(recId, currentHolds, newHolds, true);
	}
	
	private void delete(RecordId recId, Collection<Hold> currentHolds, Collection<Hold> newHolds, boolean virtualsOnly)
	{
		// With more than 10 holds on both sides, for example 11 and 11, both are copied into hash
		// sets so contains uses Hold's hashCode and equals instead of a linear scan.
		if (currentHolds.size() > 10 &&
				newHolds.size() > 10)
		{
			currentHolds = toHashSet(currentHolds);
			newHolds = toHashSet(newHolds);
		}
		
		for (Hold c : currentHolds)
		{
			if (!newHolds.contains(c))
			{
				if (!virtualsOnly || getOtherRecId(recId, c).isVirtual())
					record2.getHoldDao().delete(c);
			}
		}
	}
	
	private Collection<Hold> toHashSet(Collection<Hold> holds)
	{
		// An existing HashSet is reused rather than copied.
		return (holds instanceof HashSet)? holds : new HashSet<Hold>(holds);
	}

}
