/*
 * Per-vendor summary row of an invoice, holding vendor code and padded code, first address line,
 * voucher number and total, display order, and the owning invoice and its key.
 */
package com.taltalix.record2;

public interface InvoiceRecordVendorSummary {

    InvoiceRecord getInvoice();

    Long getId();

    void setAll(InvoiceRecordVendorSummary summary);

    String getVendorCode();

    void setVendorCode(String vendorCode);

    String getPaddedVendorCode();

    void setPaddedVendorCode(String paddedVencor);

    String getVendorAddressLine1();

    void setVendorAddressLine1(String vendorAddressLine1);

    Integer getVoucherNum();

    void setVoucherNum(Integer voucherNum);

    Integer getVoucherTotal();

    void setVoucherTotal(Integer voucherTotal);

    int getDisplayOrder();

    void setDisplayOrder(int displayOrder);

    RecordKey getInvoiceKey();
}
