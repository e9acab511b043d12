package com.taltalix.record2.dao;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Looks up RecordId values by database id, record number or token, and handles record numbers and
 * deletion dates.
 */
public interface RecordIdDao  {

	RecordId findById(long id);
	List<RecordId> findByIds(Collection<Long> ids);


	/**
	 * The date range and maxId, maxRecNum select and limit the ids returned for one record type.
	 */
	List<RecordId> getRecordIds( RecordType recordType,
					Date minDate, Date maxDate, long maxId, int maxRecNum);

	RecordId findId( RecordType recordType, int recordNum);

	/**
	 * Same lookup as above, restricted to an Inn-Reach zone.
	 */
	RecordId findId( RecordType recordType, int recordNum, String innReachZone);

	RecordId findId( RecordToken token);

 	List<RecordId> findByRecNums(RecordType recordType, Collection<Integer> recordNums);

	Date findDeletionDate(RecordId recordId);

	void persistId(RecordId recordId);

	void deleteId(RecordId recordId);

	/**
	 * Returns a boxed Integer, so a type with no records can yield null.
	 */
	Integer findLargestRecordNumber( RecordType recordType);

	 Integer findSmallestRecordNumber( RecordType recordType);

	/**
	 * Gives the record number to use next for the token's record type.
	 */
	int getNextRecordNum(RecordToken recTok);

	RecordStatusImpl getRecordStatus(RecordKey key);
	/**
	 * @param agencyIdInt an agency id
	 * @param beginBib the start bib id
	 * @param endBib the end bib id
	 * @return a set of bib record numbers
	 */
	Set<Integer> getRecordNumForMatchingAgency(int agencyIdInt, int beginBib, int endBib);

	/**
	 * @param agencyIdInt -- agency id
	 * @param daysToRdtUpdateInt -- number of days back from today to match the rdt update date
	 */
	Integer getItemCountMatchingAgency(int agencyIdInt, int daysToRdtUpdateInt);

	/**
	 * As getItemCountMatchingAgency, limited to items updated between two dates (yyyyMMdd).
	 */
	Integer getItemCountMatchingAgencyAndDate(int agencyIdInt, int bibRecordNum, String startDate, String endDate);

	/**
	 * @param agencyIdInt -- agency id
	 * @param daysToRdtUpdateInt -- number of days back to match the rdt update date
	 */
	Integer getFirstItemRecNumberMatchingAgency(int agencyIdInt, int daysToRdtUpdateInt);

	
}
