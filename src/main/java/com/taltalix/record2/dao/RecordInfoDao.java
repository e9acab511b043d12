/*
 * Declares the data access contract for reading single properties of bib and item records: titles,
 * authors, material and level codes, publish years, barcodes and call numbers. It also covers
 * writing item call numbers, record property objects and per-record flags. Most lookups are keyed
 * by RecordKey, and several come in pairs that accept either a RecordKey or an already loaded
 * BibRecord. Only the contract is declared here; results depend on the implementing class.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;
import com.taltalix.util.StringPair;

import java.util.Collection;
import java.util.List;

public interface RecordInfoDao
{
    public Object getRecordProperty(RecordKey key, String propertyName);

    public String findBibTitle(RecordKey key);

    public String findBibMaterialCode(RecordKey key);
    public String findBibMaterialCode(BibRecord record);

    public String findBibLevelCode(RecordKey key);
    public String findBibLevelCode(BibRecord record);

    public Integer findPublishYear(RecordKey key);
    public Integer findPublishYear(BibRecord record);

    /**
     * Returns a single String per key, whereas findBestTitlePair below takes a loaded BibRecord
     * and returns a StringPair; the author lookups follow the same split.
     */
    public String findBestTitleNorm(RecordKey key);

    public StringPair findBestTitlePair(BibRecord bib);

    public String findBestAuthor(RecordKey key);
    public String findBestAuthorNorm(RecordKey key);

    public StringPair findBestAuthorPair(BibRecord bib);

    public BibRecordPropertyImpl getBibRecordProperty(RecordKey key);

    public ItemRecordPropertyImpl getItemRecordProperty(RecordKey key);

    public String getBarcode(RecordKey key);

    public VarFieldData findCallNumber(RecordKey recordKey);

    /**
     * The three call-number update variants differ in their source: an ItemRecordPropertyImpl for
     * the holding, an explicit VarFieldData plus table name and key, or another holding key.
     */
    public void updateItemCallNumber(final RecordKey holdingKey,
            ItemRecordPropertyImpl itemRecordProperty);

    public void updateItemCallNumberForKey(VarFieldData holdingCallNumber, String tableName, RecordKey key);

    public void updateItemCallNumberForHolding(final RecordKey holdingKey,
            final RecordKey sameHoldingId);
    public void persistBibRecordProperty(BibRecordPropertyImpl bibRecordProperty);

    public void persistItemRecordProperty(ItemRecordPropertyImpl bibRecordProperty);

    public boolean recordExists(RecordKey recordKey);

    /**
     * Get all of the bib's course fields.
     *
     * @param key the bib's key
     * @return Collection of VarFieldData objects for the course fields
     */
    public Collection<VarFieldData> getBibCourseFields(final RecordKey key);

	public Collection<String> getBibCallNumberPrefixes(final RecordKey key);

public BibIndexDataImpl getBibIndexData(RecordKey key);

	public Collection<Integer> getRightResultExactRecordNumbers(final RecordType recordType,
	                                                            final int sessionNum,
	                                                            final int dataSetNum,
	                                                            final boolean excludeInLibraueOnly);

	public void setRightResultExactForRecords(final RecordType recordType,
	                                          final List<RecordId> recordIds,
	                                          final boolean rre);


    /**
     * Takes plain Long ids, unlike setRightResultExactForRecords above, which takes RecordId
     * objects; the single boolean is the suppression status to set.
     */
    public void setSuppressedForRecords(final RecordType recordType, final List<Long> recordIds,
            final boolean suppressStatus);

}
