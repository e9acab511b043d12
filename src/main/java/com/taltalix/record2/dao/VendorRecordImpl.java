/*
 * Models a vendor record on top of the shared RecordImpl property store. A few values (accounting
 * unit number, code and addresses) live in fields of this class. Every other accessor reads or
 * writes an inherited typed property keyed by a RecordPropertyId, so adding a vendor value means
 * picking an id and the matching typed getter and setter pair. The code has padded and unpadded
 * forms, which are converted on the way out and on the way in.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.VendorRecord;
import com.taltalix.record2.contacts.Address;
import com.taltalix.util.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class VendorRecordImpl extends RecordImpl implements VendorRecord
{
    /**
     * Defaults to 0 and the code to the empty string, so a new record never reports a null code
     * unless a setter stores one.
     */
    int accountingUnitCodeNum = 0;
    String code = "";
    /**
     * Only ever assigned here, so getAddresses returns this same list instance for the life of the
     * object and setAddresses hands it to PatronRecordImpl.setChildren instead of replacing it.
     */
    private List<Address> addresses = Lists.newArrayList();

    protected VendorRecordImpl() {
        super();
    }

    VendorRecordImpl(RecordId recId) {
        super(recId);
    }

    @Override
    public int getAccountingUnitCodeNum() {
        return accountingUnitCodeNum;
    }

    @Override
    public String getCode() {
        return code;
    }

    /**
     * Right-pads the code with spaces to a width of 5, e.g. "AB" becomes "AB" plus three spaces.
     * Codes of five or more characters, and null, are returned unchanged.
     */
    @Override
    public String getPaddedCode() {
        if (code != null && code.length() < 5) {
            StringBuilder paddedCode = new StringBuilder(code);
            while (paddedCode.length() < 5) {
                paddedCode.append(' ');
            }
            return paddedCode.toString();
        }
        return code;
    }

    @Override
    public void setAccountingUnitCodeNum(int accountingUnitCodeNum) {
        this.accountingUnitCodeNum = accountingUnitCodeNum;
    }

    /**
     * Stores the value as given, with no trimming and null allowed, unlike setPaddedCode.
     */
    @Override
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Counterpart of getPaddedCode: trims whitespace at both ends, so "AB" plus three spaces is
     * stored as "AB". A null is kept as null rather than turned into an empty string.
     */
    @Override
    public void setPaddedCode(String code) {
        if (code == null) {
            this.code = code;
        } else {
            this.code = code.trim();
        }
    }

    @Override
    public List<Address> getAddresses() {
        return addresses;
    }

    /**
     * Delegates to PatronRecordImpl.setChildren with the held list as the first argument.
     */
    @Override
    public void setAddresses(List<Address> addr) {
        PatronRecordImpl.setChildren(addresses, addr);
    }

    /* fixnums here */
    @Override
    public Character getClaimCycleCode() {
        return getCharProperty(RecordPropertyId.V_CLAIMCYCLE);
    }

    @Override
    public void setClaimCycleCode(Character c) {
        setCharacterProperty(RecordPropertyId.V_CLAIMCYCLE, c);
    }

    @Override
    public Character getVendorCode1() {
        return getCharProperty(RecordPropertyId.V_VCODE1);
    }

    @Override
    public void setVendorCode1(Character c) {
        setCharacterProperty(RecordPropertyId.V_VCODE1, c);
    }

    @Override
    public Character getVendorCode2() {
        return getCharProperty(RecordPropertyId.V_VCODE2);
    }

    @Override
    public void setVendorCode2(Character c) {
        setCharacterProperty(RecordPropertyId.V_VCODE2, c);
    }

    @Override
    public Character getVendorCode3() {
        return getCharProperty(RecordPropertyId.V_VCODE3);
    }

    @Override
    public void setVendorCode3(Character c) {
        setCharacterProperty(RecordPropertyId.V_VCODE3, c);
    }

    @Override
    public Integer getOrderCount() {
        return getIntegerProperty(RecordPropertyId.V_ORDERS);
    }

    @Override
    public void setOrderCount(Integer n) {
        setIntegerProperty(RecordPropertyId.V_ORDERS, n);
    }

    @Override
    public Integer getClaimCount() {
        return getIntegerProperty(RecordPropertyId.V_CLAIMS);
    }

    @Override
    public void setClaimCount(Integer n) {
        setIntegerProperty(RecordPropertyId.V_CLAIMS, n);
    }

    @Override
    public Integer getCancelCount() {
        return getIntegerProperty(RecordPropertyId.V_CANCELS);
    }

    @Override
    public void setCancelCount(Integer n) {
        setIntegerProperty(RecordPropertyId.V_CANCELS, n);
    }

    @Override
    public Integer getReceiptCount() {
        return getIntegerProperty(RecordPropertyId.V_RECEIPTS);
    }

    @Override
    public void setReceiptCount(Integer n) {
        setIntegerProperty(RecordPropertyId.V_RECEIPTS, n);
    }

    @Override
    public Integer getInvoiceCount() {
        return getIntegerProperty(RecordPropertyId.V_INVOICES);
    }

    @Override
    public void setInvoiceCount(Integer n) {
        setIntegerProperty(RecordPropertyId.V_INVOICES, n);
    }

    @Override
    public Integer getOrdersClaimedCount() {
        return getIntegerProperty(RecordPropertyId.V_ORD_CLMD);
    }

    @Override
    public void setOrdersClaimedCount(Integer n) {
        setIntegerProperty(RecordPropertyId.V_ORD_CLMD, n);
    }

    @Override
    public Integer getCopiesReceivedCount() {
        return getIntegerProperty(RecordPropertyId.V_COPY_RCVD);
    }

    @Override
    public void setCopiesReceivedCount(Integer n) {
        setIntegerProperty(RecordPropertyId.V_COPY_RCVD, n);
    }

    @Override
    public BigDecimal getOrderTotalAmount() {
        return getBigDecimalProperty(RecordPropertyId.V_ORD_TOT);
    }

    @Override
    public void setOrderTotalAmount(BigDecimal n) {
        setBigDecimalProperty(RecordPropertyId.V_ORD_TOT, n);
    }

    @Override
    public BigDecimal getInvoiceTotalAmount() {
        return getBigDecimalProperty(RecordPropertyId.V_INV_TOT);
    }

    @Override
    public void setInvoiceTotalAmount(BigDecimal n) {
        setBigDecimalProperty(RecordPropertyId.V_INV_TOT, n);
    }

    @Override
    public BigDecimal getEstimatedReceivedPriceAmount() {
        return getBigDecimalProperty(RecordPropertyId.V_EPRICE_RCVD);
    }

    @Override
    public void setEstimatedReceivedPriceAmount(BigDecimal n) {
        setBigDecimalProperty(RecordPropertyId.V_EPRICE_RCVD, n);
    }

    @Override
    public BigDecimal getEstimatedCancelledPriceAmount() {
        return getBigDecimalProperty(RecordPropertyId.V_EPRICE_CNCL);
    }

    @Override
    public void setEstimatedCancelledPriceAmount(BigDecimal n) {
        setBigDecimalProperty(RecordPropertyId.V_EPRICE_CNCL, n);
    }

    @Override
    public Integer getAverageWeeks() {
        return getIntegerProperty(RecordPropertyId.V_AVG_WEEKS);
    }

    @Override
    public void setAverageWeeks(Integer n) {
        setIntegerProperty(RecordPropertyId.V_AVG_WEEKS, n);
    }

    @Override
    public Integer getDiscount() {
        return getIntegerProperty(RecordPropertyId.V_DISCOUNT);
    }

    @Override
    public void setDiscount(Integer n) {
        setIntegerProperty(RecordPropertyId.V_DISCOUNT, n);
    }

    /* end fixnums */
    /* properties */
    @Override
    public String getVendorMessageCode() {
        return getStringProperty(RecordPropertyId.V_START_INV, "");
    }

    @Override
    public void setVendorMessageCode(String s) {
        setStringProperty(RecordPropertyId.V_START_INV, StringUtils.stripToEmpty(s));
    }

    @Override
    public String getLanguageCode() {
        return getStringProperty(RecordPropertyId.V_END_INV, "");
    }

    /**
     * Strips surrounding whitespace and maps null to "" before storing under V_END_INV.
     */
    @Override
    public void setLanguageCode(String s) {
        setStringProperty(RecordPropertyId.V_END_INV, StringUtils.stripToEmpty(s));
    }

    /**
     * Stored as an Integer property under V_LONG4, with no default passed.
     */
    @Override
    public Integer getGirCode() {
        return getIntegerProperty(RecordPropertyId.V_LONG4);
    }

    @Override
    public void setGirCode(Integer n) {
        setIntegerProperty(RecordPropertyId.V_LONG4, n);
    }
}
