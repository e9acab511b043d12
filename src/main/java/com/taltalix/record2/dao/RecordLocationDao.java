package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.LocationField;
import com.taltalix.record2.ProgramRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Location code lookups for bibs and programs, by record number or by key.
 */
public interface RecordLocationDao
{
	public List<String> getBibLocationCodes(int bibRecordNum);

	public List<String> getBibLocationCodes(int bibRecordNum,
											boolean excludeSuppressedLinked);

	public List<String> getBibLinkedLocationCodes(int bibRecordNum);

	public List<String> getBibRecordLocationCodes(int bibRecordNum);

	public Collection<String> getBibItemLocationCodes(int bibRecordNum);

	public List<LocationField<BibRecord>> deriveBibLocations(final RecordKey bibKey);

	public List<LocationField<BibRecord>> getBibRecordLocations(final RecordKey bibKey);

	/**
	 * Batch form that returns one entry keyed by RecordId. excludeSuppressedLinked plays the same
	 * part as in getBibLocationCodes.
	 */
	public Map<RecordId, Collection<String>> getMapBibLocationCodes(Collection<Record> bibRecords,
																	boolean excludeSuppressedLinked);

	public List<LocationField<ProgramRecord>> getProgramRecordLocations(final RecordKey bibKey);

	public List<LocationField<ProgramRecord>> deriveProgramLocations(final RecordKey bibKey);
	/**
	 *  Return Locations associated with this Record:
	 *
	 *  <ul>
	 *  <li> For a bib are the location codes of the record itself and all items. Also suppressed items are included.
	 *  <li> For an item is the single location code</li>
	 *  </ul>
	 */
	public List<String> getLocationCodes(RecordKey recKey);

	/**
	 * Each row is an untyped Object[] whose column order is set by the implementation, so callers
	 * must read it by position.
	 */
	public List<Object[]> getItemsAndLocations(RecordKey bibKey);

	public List<Object []> getOrdersAndLocations(RecordKey bibKey);

	public List<Object []> getHoldingsAndLocations(RecordKey bibKey);

	public void persist(LocationField<?> locationField);

    /**
     * Takes any Object, not only a LocationField.
     */
    public void evict(Object locationField);

    public void flush();
}
