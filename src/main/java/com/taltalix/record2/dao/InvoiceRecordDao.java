/*
 * Contract for loading the invoice records that belong to a collection of record keys.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.InvoiceRecord;
import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface InvoiceRecordDao {

  Collection<InvoiceRecord> getAllInvoiceForRecordKeys(Collection<RecordKey> keys);
}
