/*
 * Invoice record whose dates, status code, paid-date-is-received-date flag and three N codes are
 * stored as record properties through RecordImpl helpers. Monetary amounts, currency, tax and user
 * fields are kept in plain fields. Every InvoiceRecord setter returns this so that calls can be
 * chained. Vendor summaries and line items are held in hash sets, and the sorted getters copy them
 * into new lists ordered by display order or by line count.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.InvoiceRecord;
import com.taltalix.record2.InvoiceRecordLine;
import com.taltalix.record2.InvoiceRecordVendorSummary;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.util.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class InvoiceRecordImpl extends RecordImpl implements InvoiceRecord {

    /**
     * Starts at 0 until setAccountingUnitCodeNum is called.
     */
    private int accountingUnitCodeNum = 0;
    private String invoiceNumberText;
    private String iiiUserName;
    private String forcurCode;
    private String forcurFormat;
    /**
     * Stored exactly as given; no scale or rounding is applied here.
     */
    private BigDecimal forcurExchangeRate;
    private String taxFundCode;
    private String taxType;
    private BigDecimal discountAmt;
    /**
     * The amount fields are independent: nothing in this class derives the grand total from the
     * subtotal, shipping, tax or discount.
     */
    private BigDecimal grandTotalAmt;
    private BigDecimal subtotalAmt;
    private BigDecimal shippingAmt;
    private BigDecimal totalTaxAmt;
    private String useTaxFundCode;
    private BigDecimal useTaxPercentageRate;
    private String useTaxType;
    private String useTaxShipServiceCode;
    /**
     * Hash sets have no defined order, which is why getSortedVendorSummaries and
     * getSortedLineItems sort a copy.
     */
    private Set<InvoiceRecordVendorSummary> vendorSummaries = Sets.newHashSet();
    private Set<InvoiceRecordLine> lineItems = Sets.newHashSet();
    /**
     * Only a getter exists here, so this key is never assigned inside this class.
     */
    private RecordKey invoiceKey;

    /**
     * Default constructor (protected for hibernate use).
     */
    protected InvoiceRecordImpl() {
        super();
    }

    // package access constructor
    InvoiceRecordImpl(RecordId recId) {
        super(recId);
    }

    // getters
    @Override
    public RecordKey getInvoiceKey() {
        return this.invoiceKey;
    }

    @Override
    public int getAccountingUnitCodeNum() {
        return accountingUnitCodeNum;
    }

    @Override
    public Date getInvoiceDate() {
        // Reads the N_INV_DATE property and passes null as the fallback when the property is
        // unset.
        return getDateProperty(RecordPropertyId.N_INV_DATE, null);
    }

    @Override
    public Date getPaidDate() {
        return getDateProperty(RecordPropertyId.N_PAID_DATE, null);
    }

    @Override
    public Date getPostedDate() {
        return getDateProperty(RecordPropertyId.N_POSTDATE, null);
    }

    @Override
    public String getStatusCode() {
        // Read from the N_STATUS string property; the setter stores it after passing it through
        // rtrim.
        return getStringProperty(RecordPropertyId.N_STATUS, null);
    }

    @Override
    public Boolean getIsPaidDateReceivedDate() {
        // Kept as a Boolean record property rather than a field, so it can be null.
        return getRecordProperty(RecordPropertyId.N_PDATERDATE, null);
    }

    public Character getNcode1() {
        // Read through getCharProperty, unlike the other getters, which pass an explicit null
        // fallback.
        return getCharProperty(RecordPropertyId.N_NCODE1);
    }

    public Character getNcode2() {
        return getCharProperty(RecordPropertyId.N_NCODE2);
    }

    public Character getNcode3() {
        return getCharProperty(RecordPropertyId.N_NCODE3);
    }

    // setters
    @Override
    public void setAccountingUnitCodeNum(int codeNum) {
        this.accountingUnitCodeNum = codeNum;
    }

    @Override
    public InvoiceRecord setInvoiceDate(Date invoiceDate) {
        // Writes the N_INV_DATE property that getInvoiceDate reads, then returns this for
        // chaining.
        setDateProperty(RecordPropertyId.N_INV_DATE, invoiceDate);
        return this;
    }

    @Override
    public InvoiceRecord setPaidDate(Date paidDate) {
        setDateProperty(RecordPropertyId.N_PAID_DATE, paidDate);
        return this;
    }

    @Override
    public InvoiceRecord setIsPaidDateReceivedDate(Boolean truth) {
        setRecordProperty(RecordPropertyId.N_PDATERDATE, truth);
        return this;
    }

    @Override
    public InvoiceRecord setPostedDate(Date postedDate) {
        setDateProperty(RecordPropertyId.N_POSTDATE, postedDate);
        return this;
    }
    
    @Override
    public InvoiceRecord setStatusCode(String statusCode) {
        // The value goes through rtrim before it is stored as the N_STATUS property.
        setStringProperty(RecordPropertyId.N_STATUS, rtrim(statusCode));
        return this;
    }

    public InvoiceRecord setNcode1(Character code) {
        // Written with setCharacterProperty and read back with getCharProperty under the same
        // property id.
        setCharacterProperty(RecordPropertyId.N_NCODE1, code);
        return this;
    }

    public InvoiceRecord setNcode2(Character code) {
        setCharacterProperty(RecordPropertyId.N_NCODE2, code);
        return this;
    }

    public InvoiceRecord setNcode3(Character code) {
        setCharacterProperty(RecordPropertyId.N_NCODE3, code);
        return this;
    }

    @Override
    public String getInvoiceNumberText() {
        return this.invoiceNumberText;
    }

    @Override
    public InvoiceRecord setInvoiceNumberText(String text) {
        // Plain field, unlike the property-backed values above.
        this.invoiceNumberText = text;
        return this;
    }

    @Override
    public String getIiiUserName() {
        return iiiUserName;
    }

    @Override
    public InvoiceRecord setIiiUserName(String name) {
        this.iiiUserName = name;
        return this;
    }

    @Override
    public String getForcurCode() {
        return forcurCode;
    }

    @Override
    public InvoiceRecord setForcurCode(String code) {
        this.forcurCode = code;
        return this;
    }

    @Override
    public String getForcurFormat() {
        return forcurFormat;
    }

    @Override
    public InvoiceRecord setForcurFormat(String format) {
        this.forcurFormat = format;
        return this;
    }

    @Override
    public BigDecimal getForcurExchangeRate() {
        return forcurExchangeRate;
    }

    @Override
    public InvoiceRecord setForcurExchangeRate(BigDecimal rate) {
        this.forcurExchangeRate = rate;
        return this;
    }

    @Override
    public String getTaxFundCode() {
        return taxFundCode;
    }

    @Override
    public InvoiceRecord setTaxFundCode(String code) {
        this.taxFundCode = code;
        return this;
    }

    @Override
    public String getTaxType() {
        return taxType;
    }

    @Override
    public InvoiceRecord setTaxType(String type) {
        this.taxType = type;
        return this;
    }

    @Override
    public BigDecimal getDiscountAmt() {
        return discountAmt;
    }

    @Override
    public InvoiceRecord setDiscountAmt(BigDecimal amt) {
        this.discountAmt = amt;
        return this;
    }

    @Override
    public BigDecimal getGrandTotalAmt() {
        return grandTotalAmt;
    }

    @Override
    public InvoiceRecord setGrandTotalAmt(BigDecimal amt) {
        this.grandTotalAmt = amt;
        return this;
    }

    @Override
    public BigDecimal getSubtotalAmt() {
        return subtotalAmt;
    }

    @Override
    public InvoiceRecord setSubtotalAmt(BigDecimal amt) {
        this.subtotalAmt = amt;
        return this;
    }

    @Override
    public BigDecimal getShippingAmt() {
        return shippingAmt;
    }

    @Override
    public InvoiceRecord setShippingAmt(BigDecimal amt) {
        this.shippingAmt = amt;
        return this;
    }

    @Override
    public BigDecimal getTotalTaxAmt() {
        return totalTaxAmt;
    }

    @Override
    public InvoiceRecord setTotalTaxAmt(BigDecimal amt) {
        this.totalTaxAmt = amt;
        return this;
    }

    @Override
    public String getUseTaxFundCode() {
        return useTaxFundCode;
    }

    @Override
    public InvoiceRecord setUseTaxFundCode(String code) {
        this.useTaxFundCode = code;
        return this;
    }

    @Override
    public BigDecimal getUseTaxPercentageRate() {
        return useTaxPercentageRate;
    }

    @Override
    public InvoiceRecord setUseTaxPercentageRate(BigDecimal rate) {
        this.useTaxPercentageRate = rate;
        return this;
    }

    @Override
    public String getUseTaxType() {
        return useTaxType;
    }

    @Override
    public InvoiceRecord setUseTaxType(String type) {
        this.useTaxType = type;
        return this;
    }

    @Override
    public String getUseTaxShipServiceCode() {
        return useTaxShipServiceCode;
    }

    @Override
    public InvoiceRecord setUseTaxShipServiceCode(String code) {
        this.useTaxShipServiceCode = code;
        return this;
    }

    @Override
    public Set<InvoiceRecordVendorSummary> getVendorSummaries() {
        return this.vendorSummaries;
    }

    @Override
    public List<InvoiceRecordVendorSummary> getSortedVendorSummaries() {

        // make a list from the set + sort the list
        List<InvoiceRecordVendorSummary> sortedList = new ArrayList<InvoiceRecordVendorSummary>(vendorSummaries);
        Collections.sort(sortedList, new Comparator<InvoiceRecordVendorSummary>() {

            @Override
            public int compare(InvoiceRecordVendorSummary first, InvoiceRecordVendorSummary second) {
                // Orders ascending by display order, so summaries with orders 3, 1 and 2 come out
                // as 1, 2, 3; Collections.sort is stable, so equal orders keep the set's iteration
                // order.
                return new Integer(first.getDisplayOrder()).compareTo(second.getDisplayOrder());
            }
        });
        return sortedList;
    }

    @Override
    public Set<InvoiceRecordLine> getLineItems() {
        return this.lineItems;
    }

    @Override
    public List<InvoiceRecordLine> getSortedLineItems() {

        // make a list from the set + sort the list
        List<InvoiceRecordLine> sortedList = new ArrayList<InvoiceRecordLine>(lineItems);
        Collections.sort(sortedList, new Comparator<InvoiceRecordLine>() {

            @Override
            public int compare(InvoiceRecordLine first, InvoiceRecordLine second) {
                // Orders ascending by line count, so counts 2, 5 and 1 come out as 1, 2, 5.
                return new Integer(first.getLineCnt()).compareTo(second.getLineCnt());
            }
        });
        return sortedList;
    }
}
