package com.taltalix.record2.dao;

import com.taltalix.record2.InvoiceRecordVendorSummary;
import com.taltalix.record2.RecordKey;

import java.util.Collection;

/**
 * Handles the persistence of the invoice vendor summary data.
 */
public interface InvoiceRecordVendorSummaryDao {
    /**
     * 
     * @param invoiceKeys collection of keys to search on
     * @return invoice vendor summary for given invoice keys. a key with an empty list of summaries is
     * valid, ie, a call with a key that doesn't exist
     */
    Collection<InvoiceRecordVendorSummary> getAllInvoiceRecordVendorSummaryForRecordKeys(Collection<RecordKey> invoiceKeys);
        
}
