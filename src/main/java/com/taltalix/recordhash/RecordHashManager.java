package com.taltalix.recordhash;

import com.taltalix.record2.RecordRange;
import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Provides access to operations on a collection of RecordRanges.
 *
 * The purpose of this API is to support record-related, multi-unit operations.
 * This API will ignore RecordRanges that do not support multi units.  Therefore,
 * any RecordRanges retrieved through this API (ie; getRecordRanges()), will have
 * an accounting unit that is greater than zero.
 *
 * It is intended for RecordHash to provide RecordToken and record number support (via
 * delegation), for raw stores, a similar facade that will take into account multi units.
 */
public interface RecordHashManager {

    /**
     * Retrieves all record ranges, including those that do not support multi units.
     *
     * The most ubiquitous usage for this method is to create an in-memory map
     * that performs record type validation.
     *
     * As clients tend to clone the values, the returned RecordRange objects do not have
     * a count value, for efficiency.  To retrieve record range counts, see:
     * getRecordRangesWithRecordCounts(RecordType recordType).
     *
     * @return All record ranges - never null.  ArrayList will be returned to enforce
     *         the ordering of the ranges.  Note that the caller is allowed to change
     *         the order within the list.
     */
    public List<RecordRange> getRecordRanges();

    /**
     * Retrieves a RecordRange for the given record type, but excludkes RecordRanges that do
     * not support multiple units.
     *
     * The ordering of the returned List of RecordRange is defined by the start (ascending).
     *
     * As clients tend to clone the values, the returned RecordRange objects do not have
     * a count value, for efficiency.  To retrieve record range counts, see:
     * getRecordRangesWithRecordCounts(RecordType recordType).
     *
     * @param recordType The type to limit the return to - never null
     * @return List of RecordRanges for the type.  If the collection is empty,
     *          it means that the record range is invalid.  Never null.
     *  @see #getRecordRangesWithRecordCounts(RecordType)
     */
    public List<RecordRange> getRecordRangesByRecordType(RecordType recordType);

    /**
     *
     * All ranges will be returned in a list, ordered by the start.  Note that the
     * primary  range is the first in the list.  The accounting unit is zero.
     *
     * Additional Information:
     *   current
     *   deleted
     *   size
     *
     * This list does not include values for types that do not support multi units.
     *
     * It must be assumed that these are very expensive operations.
     * @param recordType to get the counts and ranges for - never null
     * @return ranges with counts for the given record type - never null.
     *
     */
    public List<RecordRange> getRecordRangesWithRecordCounts(RecordType recordType);

    /**
     *
     * All ranges will be returned in a single list, including the range and all
     * subranges for multi-unit record types.
     *
     * Additional Information:
     *   current
     *   deleted
     *   size
     *
     * It must be assumed that these are very expensive operations.
     * @return ranges with counts for all record types - never null.
     * @see #getRecordRangesWithRecordCounts(RecordType recType)
     *
     */
    public List<RecordRange> getRecordRangesWithRecordCounts();

    /**
     * Synchronizes the configured ranges with the actual records in raw stores.
     *
     * recordTypes is null to refresh all types.  Log messages must be sent in the event
     * that that there is some problem.
     *
     * @param recordTypes record types to recalculate, null indicates all.
     */
    public void recalculateCounts(Set<RecordType> recordTypes);

    /**
     * Attempts to reserve a record number for the given record type and choosen accounting unit.  If the choosen accounting
     * unit has insufficient capacity, and there is an accounting unit block that has sufficient capacity, then a reservation will
     * be created for it to accommodate future reservation requests.  It will be associated with the choosen accounting unit.
     *
     * This algorithm minimizes record number gaps and attempts to re-allocate them.
     * @param recType The record type in question
     * @param preferredAcctUnit The accounting unit that is choosen by the caller
     * @return The reserved record number, -1 if something is broken.
     */
    public int getNextRecordNumber(RecordType recType, int preferredAcctUnit);

    /**
     * @param rectype type to find last for
     * @return the last record number that was used in raw stores.  To determine the
     *         last regardless of record type, the SUPPRESSED type should be used.
     */
    public int getLastRecordNumber(RecordType rectype);

    /**
     * Retrieves the number of records current between the minRecordNum and maxRecordNum (inclusive)
     * for the given record type.
     *
     * This method will only work for a multi-unit (or a primary base record type).
     */
    public int getCurrentRecordCountBetween(RecordType recType , int minRecordNum, int maxRecordNum);

    /**
     * Retrieves the number of record keys deleted and available for reallocation.
     */
    public int getDeletedRecordCountBetween(RecordType recType , int minRecordNum, int maxRecordNum);

    /**
     * Sets the last record number that was used by the given record type.
     * If the next record number is not greater than the current last record
     * number, then an exception will be thrown.
     */
    public void setLastRecordNumber(RecordType rectype, int lastRecordNumber);

    /**
     * Modifies or adds Records Ranges.  The first collection of records is the original.  If they
     * are not the same then an IOE will be thrown.
     */
    public void updateRecordRanges(Collection<RecordRange> original, Collection<RecordRange> newVals);

}
