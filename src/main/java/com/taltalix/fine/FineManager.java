package com.taltalix.fine;

import com.taltalix.record2.RecordKey;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * An interface defining available fine-related operations
 */
public interface FineManager
{
	//////////////////////////////////////////////////////////////////
	// FinePurge table manipulation
	/////////////////////////////////////////////////////////////////
	
	/**
	 * Purge the fines identified by the given criteria. The fines are removed from the
	 * patron's record. 
	 * @param criteria Object holding the various search constraints to be applied
	 * during the purge operation
	 * @return Object holding information about the just-completed purge
	 */
	public FinePurgeSummary purgeFines(FinePurgeCriteria criteria);
	
	/**
     * Purge the fines identified by the given criteria. The fines are removed from the
     * patron's record. 
     * @param criteria Object holding the various search constraints to be applied
     * during the purge operation
     * @param batchSize Size of each batch
     * @param maxBatches Maximum number of batches to be processed
     * @return Object holding information about the just-completed purge
     */
    public FinePurgeSummary purgeFines(FinePurgeCriteria criteria, int batchSize, int maxBatches);
	
	/**
	 * Do a preview of the actual purge with the supplied criteria.
	 * @param criteria the criteria that will be used to identify the records
	 * to potential purge away
	 * @return summary of the data affected if this criteria was used
	 */
	public FinePurgeSummary purgeFinesPreview(FinePurgeCriteria criteria);
	
	
	//////////////////////////////////////////////////////////////////
	// FinesPaid table manipulation
	/////////////////////////////////////////////////////////////////
	
	/**
	 * Get a unique invoice/receipt number.
	 */
	public int getInvoiceNumber();
	
	/**
	 * Add a fine paid entry to the fines paid table.
	 * @param finesPaid
	 */
	public void addFinesPaid(FinesPaid finesPaid);
	
	/**
	 * Get the total amount of fines paid by the patron since the given time.
	 * @param patronKey
	 * @param startDateTime
	 */
	public BigDecimal getTotalPatronFinesPaid(RecordKey patronKey, Date startDateTime);
	
	/**
     * Get the total amount of fines waived for the patron since the given time.
     * @param patronKey
     * @param startDateTime
     */
    public BigDecimal getTotalPatronFinesWaived(RecordKey patronKey, Date startDateTime);


	/**
	 * Delete a single fine paid entry from the FinesPaid table. 
	 * @param finePaidId ID of this entry to be deleted
	 * @return number of entries deleted
	 */
	public int deleteFinesPaidById(Long finePaidId);
	
	/**
	 * Determine the earliest date that a fine was paid.
	 */
	public Date getFinesPaidFirstDatePaid();
	
	/**
	 * Get the summed amounts of fine paid entries which match the given criteria.
	 * @param criteria
	 */
	public FinesPaidSummary getFinesPaidSummary(FinesPaidLimitCriteria criteria);

	/**
	 * Find and return all fines paid matching 'criteria'.
	 * @param criteria
	 * @param orderBy
	 * @param sortAscending
	 */
	public Collection<FinesPaid> getSelectedFinesPaid(FinesPaidLimitCriteria criteria, FinesPaidSort orderBy, boolean sortAscending);
	
	/**
	 * Delete all the finesPaid which match the criteria supplied
	 * @param criteria
	 */
	public int deleteSelectedFinesPaid(FinesPaidLimitCriteria criteria);
	
	/**
	 * Get the total number of fines paid records.
	 */
	public int getCountAllFinesPaid();
	
	/**
	 * Get the number of fine paid records which match this criteria.
	 * @param criteria
	 */
	public int getCountSelectedFinesPaid(FinesPaidLimitCriteria criteria);
	
	/**
	 * Upload a set of FinesPaid records.
	 * @param finesPaidSet
	 */
	public void uploadFinesPaid(Collection<FinesPaid> finesPaidSet);
	
	/**
	 * Remove all entries from the fines paid table.
	 */
	public void truncateFinesPaid();
	
	/**
	 * Get the payment note associated with this fine paid.
	 * @param timeWritten
	 * @param paymentTypeCode
	 */
	public String getPaymentNote(int timeWritten, String paymentTypeCode);
	
	/**
	 * Set the payment note associated with this fine paid.
	 * @param paymentNote
	 * @param timeWritten
	 * @param paymentTypeCode
	 */
	public void setPaymentNote(String paymentNote, int timeWritten, String paymentTypeCode);
}
