/*
 * Read-only view of a returned billed item: patron, invoice, cost and check-in time.
 */
package com.taltalix.collectionagency;

import com.taltalix.record2.RecordKey;

import java.math.BigDecimal;
import java.util.Date;

public interface ReturnedBilledItem
{

    RecordKey getPatronKey();

    int getInvoiceNumber();

    BigDecimal getItemCostAmt();

    Date getCheckedInTime();

}
