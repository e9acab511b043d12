package com.taltalix.collectionagency;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

/**
 * Collection agency operations: criteria, new and update reports, exclusions and bulk uploads.
 * ClientCollectionAgencyManager implements each one by sending a request named after the method,
 * so adding or renaming a method means matching both ends.
 */
public interface CollectionAgencyManager
{

    /**
     * Get the criteria by ID.
     *
     * @param critId
     * @return the criteria
     */
    public ColagencyCriteria getCriteriaById(Long critId);

    /**
     * Return a collection of all existing criteria objects.
     *
     * @return the criteria collection
     */
    public Collection<ColagencyCriteria> getAllCriteria();

    /**
     * Get the number of eligible patrons for the report
     *
     * @param critId
     * @return the count of patrons
     */
    public int getNewReportCandidatePatronCount(Long critId);

    /**
     * Run batch to identify existing eligible patrons
     *
     * @param critId
     */
    public void createNewPatronReport(Long critId);

    /**
     * Run batch to identify existing eligible patrons
     *
     * @param critId
     */
    public void createNewPatronReportInBatches(Long critId, Long patronLimit, Long batchSize);

    /**
     * Get paged set of patrons that are currently in the report
     *
     * @param critId
     * @param offset
     * @param pageSize
     * @param sort
     * @param ascending
     * @return the page of patrons
     */
    public Collection<ColagencyPatron> getNewPatronReport(Long critId, int offset, int pageSize, ColagencyPatronSort sort, boolean ascending);

    /**
     * Removes a patron from the new report
     *
     * @param patronKey
     */
    public void deletePatron(RecordKey patronKey);

    /**
     * Delete the criteria if not used by a patron report
     *
     * @param critId
     * @return true if criteria was deleted
     */
    public boolean deleteCriteria(Long critId);

    /**
     * Persist or update criteria
     *
     * @param criteria
     */
    public void updateCriteria(ColagencyCriteria criteria);

    /**
     * Send the patrons identified by the criteria suitable for our report filtering to
     * the designated email. The patrons are those that are eligible but do not already
     * appear in a report sent to the agency. ReportHist is updated after creating this
     * list.
     * <p/>
     * If the criteria requireBill = true, this method verifies that they have an
     * associated bill.
     *
     * @param critId
     * @return the sent patrons
     */
    public Collection<ColagencyPatron> sendNew(Long critId);

    /**
     * Size of the new report for critId. The client returns 0 when the response has no count.
     */
    public int getNewReportSize(Long critId);

    /**
     * The client returns 0 when the response has no count, same as an empty report.
     */
    public int getExistingReportSize(Long critId);

    /**
     * Run the patron metadata refresh for existing patrons who are part of a report
     *
     * @param critId
     * @param offset
     * @param size
     */
    public void createUpdatePatronReport(Long critId, int offset, int size);

    /**
     * Get patrons with eligible updates in the report
     *
     * @param critId
     * @param offset
     * @param pageSize
     * @param sort
     * @param ascending
     * @return the requested page
     */
    public Collection<ColagencyPatron> getUpdatePatronReport(Long critId, int offset, int pageSize, ColagencyPatronSort sort, boolean ascending);

    /**
     * <pre>
     * Send the patrons identified by the criteria suitable for update report to the
     * acollect sftp site.
     *
     *    This method will send an EMAIL or submit to ACOLLECT (using the job type of
     *    Colagency Update Summary) using AutoUpdateSubmission setting
     *
     *    DISABLED(2): No automated Update record submissions. Utility is never called.
     *
     *    EMAIL(1):    Generate a patron summary of updates and emails it to agency once per
     *                 day for changes within the past 7 days.
     *
     *                 Previously notified patrons will not have a bill regenerated.
     *
     *                 The summary report is emailed like in UMO.
     *
     *    SFTP(0):     Generate a patron summary of updates submitted to ACOLLECT once per
     *                 day for patrons where updates occurred within the past 7 days.
     *
     *                 Previously submitted to acollect patrons will not have a full bill
     *                 regenerated. The summary file record is simply added into the zip
     *                 file as it currently work with Update submissions.
     * </pre>
     *
     * @param critId
     * @param offset
     * @param size
     */
    public void sendUpdate(Long critId, int offset, int size);

    /**
     * The client returns 0 when the response has no count, so a missing answer looks like an empty
     * report.
     */
    public int getUpdateReportSize(Long critId);

    /**
     * Removes the patron from the exclusion table outright, unlike toggleExclusion, which can add
     * the patron.
     */
    public void removeFromExclusionTable(RecordKey patronKey);

    /**
     * Toggle exclusion of a patron.
     *
     * @param patronKey
     * @return true if the patron was added to the exclusion table
     */
    public boolean toggleExclusion(RecordKey patronKey);

    /**
     * Check whether the patron is in the exclusion table.
     *
     * @param patronKey
     * @return true if the patron is excluded
     */
    public boolean isExcludedByPatronsToExcludeTable(RecordKey patronKey);

    /**
     * Bulk counterpart of updateCriteria, sending the whole collection in one request.
     */
    public void uploadColagencyCriteria(Collection<ColagencyCriteria> colagencyCriteria);

    /**
     * Single-item form of uploadColagencyReturnedBilledItems.
     */
    public void addReturnedBilledItem(ReturnedBilledItem returnedBilledItem);

    /**
     * @param colagencyPatron
     * @return the patron keys that were not uploaded
     */
    public Collection<String> uploadColagencyPatrons(Collection<ColagencyPatron> colagencyPatron);

    public void insertColagencyCriteria();

    /**
     * firstBatch travels as a plain boolean beside the exclusions collection.
     */
    public void uploadColagencyExclusions(Collection<PatronsToExclude> patronsToExcludes, boolean firstBatch);

    public void uploadColagencyReturnedBilledItems(Collection<ReturnedBilledItem> billedItems);

    public Collection<RecordKey> getPatronsNotRemoved();

    public void createClientTestData();

    /**
     * The client returns false when the response carries no ok flag.
     */
    public boolean testGetFineInfo(RecordKey patronKey);

    public void truncateTables();
}
