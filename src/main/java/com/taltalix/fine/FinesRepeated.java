/*
 * A read-only view that pairs a patron number with one invoice number.
 */
package com.taltalix.fine;

public interface FinesRepeated {
    public Long getPatronNumber();
    public Integer getInvoiceNumber();
}
