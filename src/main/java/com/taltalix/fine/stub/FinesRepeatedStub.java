/*
 * Holds a patron number and an invoice number as a mutable object that implements FinesRepeated,
 * so values read through that interface can be copied into a plain object and changed with
 * setters.
 */
package com.taltalix.fine.stub;

import com.taltalix.fine.FinesRepeated;

public class FinesRepeatedStub implements FinesRepeated
{
    private Long patronNumber;
    private Integer invoiceNumber;

    public FinesRepeatedStub()
    {
    }


    /**
     * Copies both values through the interface getters, so impl must be non-null, and null values
     * pass through unchanged.
     */
    public FinesRepeatedStub(FinesRepeated impl)
    {
        setPatronNumber(impl.getPatronNumber());
        setInvoiceNumber(impl.getInvoiceNumber());
    }

    @Override
    public Long getPatronNumber()
    {
        return patronNumber;
    }

    public void setPatronNumber(Long patronNumber)
    {
        this.patronNumber = patronNumber;
    }

    @Override
    public Integer getInvoiceNumber()
    {
        return invoiceNumber;
    }

    public void setInvoiceNumber(Integer invoiceNumber)
    {
        this.invoiceNumber = invoiceNumber;
    }

    @Override
    public String toString()
    {
        return "FinesRepeatedStub { " +
                "patronNumber = " + patronNumber +
                ", invoiceNumber = " + invoiceNumber +
                '}';
    }
}
