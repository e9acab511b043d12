package com.taltalix.holdutil;

import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.Date;

public interface HoldutilManager {

   /**
    * Single method for determining whether or not the Holdutil
    * is being used by the customer.
    *
    * @return whether or not the customer is using Holdutil
    */
   public boolean isEnabled();

   /**
    * Locates a row in the hold-shelf table for the given hold record
    * and patron.
    *
    * @param holdRecordkey the record key of the held record.
    * @param patronRecordkey the record key of the patron.
    * @return A hold-shelf object, if the entry is found, or null otherwise.
    */
   public HoldshelfEntry findHoldshelfEntry(RecordKey holdRecordkey, RecordKey patronRecordkey);

   /**
    * Locates a row in the state_holdcan table.
    *
    * @param recordId the record key of the held record.
    * @param patronId the record key of the patron.
    * @return A cancelled hold object, if found, or null otherwise.
    */
   public HoldRemoved findCancelledHold(RecordKey recordId, RecordKey patronId);

   /**
    * Locates rows in the state_holdcan table.
    *
    * @param patronRecordId the record key of the patron.
    * @return the collection of cancelled hold entries.
    */
   public Collection<HoldRemoved> findCancelledHolds(RecordKey patronRecordId);

   /**
    * Updates a row in the hold-shelf table.
    *
    * @param entry A hold-shelf entry object to update.
    * @return whether or not the entry was updated.
    */
   public boolean updateHoldshelfEntry(HoldshelfEntry entry);

   /**
    * Remove all of the entries from the current hold-shelf table that are
    * part of the provided IN clause of locations.
    *
    * @param inclause is a string that specifies the Branch Codes in question.
    */
   public void removeAllFromHoldshelf(String inclause);

   /**
    * Get the list of expired hold-shelf entries.
    *
    * @param inclause is a string that specifies the Branch Codes in question.
    * @param principalIndex the principal location level.
    * @param now the current date or nightly run time.
    * @param bypassExpired if true, this function gets the bypassed hold entries.
    *        If false, this function gets the "expired hold" entries.
    * @return the collection of hold shelf entries.
    */
   public Collection<HoldshelfEntry> getHoldshelfExpireList(String inclause,
                                                            int principalIndex,
                                                            Date now,
                                                            boolean bypassExpired);

   /**
    * Get the list of expired hold-shelf entries.
    *
    * @param locPrincipalLevel the principal location code.
    * @param locIncludedLevel included location code.
    * @param now the current date or nightly run time.
    * @param bypassExpired if true, this function gets the bypassed hold entries.
    *        If false, this function gets the "expired hold" entries.
    * @return the collection of hold shelf entries.
    */
   public Collection<HoldshelfEntry> getHoldshelfExpireList(String locPrincipalLevel,
                                                            String locIncludedLevel,
                                                            Date now,
                                                            boolean bypassExpired);

   /**
    * Get a list of entries from the hold-shelf table that are part of an inclause.
    *
    * @param inclause is a string that specifies the Branch Codes in question.
    * @return the collection of hold shelf entries.
    */
   public Collection<HoldshelfEntry> getAllFromHoldshelf(String inclause);

   /**
    * Adds the entries in the after-adjustments list into the current
    * hold-shelf table.
    *
    * @param afteradjustment the after-adjustments entries to be uploaded
    *        into the current hold-shelf table.
    * @return the collection of hold shelf entries that failed in the upload.
    */
   public Collection<HoldshelfEntry> uploadHoldshelfBatch(Collection<HoldshelfEntry> afteradjustment);

   /**
    * Returns the hold-shelf count for the locations of an inclause.
    *
    * @param inclause is a string that specifies the Branch Codes in question.
    * @return the hold-shelf count.
    */
   public int getHoldshelfCount(String inclause);

   /**
    * Locates a hold-scan entry.
    *
    * @param recordKey the record ID of the held record.
    * @param patronKey the patron ID that has the hold on recordKey.
    * @param placedDate the date the hold was placed.
    * @return the hold-scan entry, or null if it is not found.
    */
   public HoldscanEntry findHoldscanEntry(RecordKey recordKey, RecordKey patronKey, Date placedDate);

   /**
    * Updates a row (i.e., a hold-scan entry object) in the state_holdscan table.
    *
    * @param updateEntry means update the specified hold-scan entry with
    *        the given field values.
    * @return this function returns a true or false to verify
    *         that the update took place.
    */
   public boolean updateHoldscanEntry(HoldscanEntry updateEntry);

   /**
    * Get a list of holds from the hold-scan table that are associated with an item and then
    * return the found list.
    *
    * @param itemRecordKey is the item record key of the hold-scan to collect.
    * @return The list of holds from the hold-scan table that are associated with an item.
    */
   public Collection<HoldscanEntry> findHoldscanEntries(RecordKey itemRecordKey);

   /**
    * Returns all entries of the hold-scan table.
    *
    * @return the collection of hold scan entries.
    */
   public Collection<HoldscanEntry> getAllHoldscanEntries();

   /**
    * Remove all of the entries from the current hold-scan table.
    */
   public void removeAllFromHoldscan();

   /**
    * Adds the entries in hsbatch into the current hold-scan table.
    *
    * @param hsbatch the entries that are to be uploaded into the
    *        current hold-scan table.
    */
   public void uploadHoldscanBatch(Collection<HoldscanEntry> hsbatch);

   /**
    * Returns an integer for the number of entries for the specified
    * location/pickup location.
    *
    * @param locationCodeLevel is a string value used to limit the records
    *        selected specifying Branch Codes in question.
    * @param locationCode is a string value used to limit the records
    *        selected based on the location.
    * @param principalIndex the location level being checked.
    * @return the current count.
    */
   public int getHoldshelfCount(String locationCodeLevel, String locationCode, int principalIndex);

   /**
    * Returns an integer indicating the number of entries for the specified
    * location/pickup location that are in the specified hold status.
    *
    * @param locationCodeLevel is a string value used to limit the records
    *        selected specifying Branch Codes in question.
    * @param locationCode is a string value used to limit the records
    *        selected based on the location.
    * @param status is the string value of the status to get the count for.
    * @return the current count.
    */
   public int getHoldshelfCount(String locationCodeLevel, String locationCode, String status);

   /**
    * Get the oldest hold place date.
    *
    * @return the oldest hold place date.
    */
   public Date oldestHoldPlacedDate();

   /**
    * Start the generation of a report of hold data.
    *
    * @param limits the record limits on the fetch.
    * @return the report name the data was written to.
    */
   public String startReport(LimitCriteria limits);

   /**
    * Populate the report.
    *
    * @param report the report name.
    * @param start row
    * @param end row
    * @return the total number of holds that will be written to the report.
    */
   public int populateReport(final String report, final Optional<Integer> start, final Optional<Integer> end);

   /**
    * Query progress report.
    *
    * @param report the report name.
    * @return the progress counts.
    */
   public ProgressCounts progressReport(final String report);

   /**
    * Obtain the counts of the report.
    *
    * @param report the report name.
    * @return the total numbers of items, holds and records.
    */
   public HoldCounts countsForReport(final String report);

   /**
    * The rows of the report.
    *
    * @param report the report name.
    * @param start row
    * @param rows the number of rows to read.
    * @param sort column
    * @param ascending sort
    * @return The rows of the report.
    */
   public Collection<HoldView> rowsForReport(final String report, final int start, final int rows, final int sort, final boolean ascending);

   /**
    * Remove the report.
    *
    * @param report the report to delete.
    */
   public void deleteReport(final String report);

   /**
    * Update the date when items of the holds can be picked up at the specified location.
    *
    * @param lcode the location to update
    * @param holds the holds to update
    * @param date the pickup date to be made available at
    * @return number of holds updated
    */
   public int changePickupDate(final String lcode, final Collection<HoldId> holds, final Date date);
}
