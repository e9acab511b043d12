/*
 * Describes a patron fine as a mutable bean in which only the id and patron are read-only.
 * Assessment and payment dates, invoice numbers, the charge split into item, processing and
 * billing amounts, payment details and optional item details can all be set. Charge type and
 * creation code use the FineChargeType and FineCreatedCode enums.
 */
package com.taltalix.record2;

import java.math.BigDecimal;
import java.util.Date;

public interface Fine {

    Long getId();

    PatronRecord getPatron();

    Date getAssessedGmt();

    void setAssessedGmt(Date assessedGmt);

    int getInvoiceNum();

    void setInvoiceNum(int invoiceNum);

    BigDecimal getItemCharge();

    void setItemCharge(BigDecimal itemCharge);

    BigDecimal getProcessingFee();

    void setProcessingFee(BigDecimal processingFee);

    BigDecimal getBillingFee();

    void setBillingFee(BigDecimal billingFee);

    FineChargeType getChargeType();

    void setChargeType(FineChargeType chargeType);

    String getChargeLocationCode();

    void setChargeLocationCode(String chargeLocationCode);

    Date getPaidGmt();

    void setPaidGmt(Date paidGmt);

    int getTerminalNum();

    void setTerminalNum(int terminalNum);

    /**
     * Amounts use BigDecimal, which keeps decimal cents exact.
     */
    BigDecimal getPaidAmount();

    void setPaidAmount(BigDecimal paidAmount);

    String getInitials();

    void setInitials(String initials);

    FineCreatedCode getCreatedCode();

    void setCreatedCode(FineCreatedCode createdCode);

    boolean isPrintBill();

    void setPrintBill(boolean printBill);

    String getDescription();

    void setDescription(String description);

    FineItemInfo getFineItemInfo();

    void setFineItemInfo(FineItemInfo fineItemInfo);

    /**
     * The earlier patron is held only as a RecordId, unlike getPatron, which returns the whole
     * record.
     */
    RecordId getOriginalPatronId();

    void setOriginalPatronId(RecordId originalPatronId);

    Date getOriginalTransferGmt();

    void setOriginalTransferGmt(Date originalTransferGmt);

    int getPreviousInvoiceNum();

    void setPreviousInvoiceNum(int previousInvoiceNum);

    int getDisplayOrder();

    void setDisplayOrder(int displayOrder);

}
