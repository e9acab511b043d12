/*
 * A read-only record that links an invoice number to the id of a reprint bill.
 */
package com.taltalix.fine;

public interface InvoiceNumber {

    public Long getId();
    public Long getReprintBillId();
    public Integer getInvoiceNumber();

}
