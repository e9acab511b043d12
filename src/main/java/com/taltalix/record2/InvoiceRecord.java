/*
 * Acquisition invoice record with an accounting unit, whose setters return InvoiceRecord so
 * updates can be chained. It carries invoice, paid and posted dates, status and number text,
 * foreign currency code, format and rate, tax fields split into Canadian and US groups, and totals
 * as BigDecimal. Vendor summaries and line items come both as sets and as sorted lists.
 */
package com.taltalix.record2;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Record subclass for account unit aware (acquisition) invoice records
 *
 */
public interface InvoiceRecord extends Record, AccountingUnitAware {

    /**
     * Redeclared from AccountingUnitAware; unlike the invoice setters, the unit setter returns
     * void, so it cannot sit in a chain.
     */
    @Override
    int getAccountingUnitCodeNum();

    @Override
    void setAccountingUnitCodeNum(int accountingUnitCodeNum);

    Date getInvoiceDate();

    InvoiceRecord setInvoiceDate(Date invoiceDate);

    Date getPaidDate();

    InvoiceRecord setPaidDate(Date paidDate);

    String getStatusCode();

    InvoiceRecord setStatusCode(String statusCode);

    Date getPostedDate();

    InvoiceRecord setPostedDate(Date postedDate);

    /**
     * Boolean, so null is possible besides true and false.
     */
    Boolean getIsPaidDateReceivedDate();

    InvoiceRecord setIsPaidDateReceivedDate(Boolean isPaidDateReceivedDate);

    String getInvoiceNumberText();

    InvoiceRecord setInvoiceNumberText(String invoiceNumberText);

    String getIiiUserName();

    InvoiceRecord setIiiUserName(String iiiUserName);

    /**
     * Foreign currency code
     */
    String getForcurCode();

    InvoiceRecord setForcurCode(String forcurCode);

    /**
     * Foreign currency code format
     */
    String getForcurFormat();

    InvoiceRecord setForcurFormat(String forcurFormat);

    /**
     * Foreign currency exchange rate
     */
    BigDecimal getForcurExchangeRate();

    InvoiceRecord setForcurExchangeRate(BigDecimal forcurExchangeRate);

    String getTaxFundCode();

    InvoiceRecord setTaxFundCode(String taxFundCode);

    //------------------------------------------------------------------------------
    // canadian tax only
    //------------------------------------------------------------------------------

    String getTaxType();

    InvoiceRecord setTaxType(String taxType);

    BigDecimal getDiscountAmt();

    InvoiceRecord setDiscountAmt(BigDecimal discountAmt);

    BigDecimal getGrandTotalAmt();

    InvoiceRecord setGrandTotalAmt(BigDecimal grandTotalAmt);

    BigDecimal getSubtotalAmt();

    InvoiceRecord setSubtotalAmt(BigDecimal subtotalAmt);

    BigDecimal getShippingAmt();

    InvoiceRecord setShippingAmt(BigDecimal shippingAmt);

    BigDecimal getTotalTaxAmt();

    InvoiceRecord setTotalTaxAmt(BigDecimal totalTaxAmt);

    //------------------------------------------------------------------------------
    // us only
    //------------------------------------------------------------------------------

    String getUseTaxFundCode();

    InvoiceRecord setUseTaxFundCode(String useTaxFundCode);

    BigDecimal getUseTaxPercentageRate();

    InvoiceRecord setUseTaxPercentageRate(BigDecimal useTaxPercentageRate);

    String getUseTaxType();

    InvoiceRecord setUseTaxType(String useTaxType);

    String getUseTaxShipServiceCode();

    InvoiceRecord setUseTaxShipServiceCode(String useTaxShipServiceCode);

    /**
     * NON-UI fields (detailed)
     */
    Set<InvoiceRecordVendorSummary> getVendorSummaries();
    /**
     * Sorted list forms of the two sets; the ordering is left to the implementation.
     */
    List<InvoiceRecordVendorSummary> getSortedVendorSummaries();
    Set<InvoiceRecordLine> getLineItems();
    List<InvoiceRecordLine> getSortedLineItems();

    /**
     * InvoiceRecordVendorSummary exposes a getInvoiceKey of the same type, and both summaries and
     * lines return their invoice through getInvoice.
     */
    RecordKey getInvoiceKey();

}
