/*
 * Holds one fine charged to a patron: amounts, dates, charge and created codes, payment details,
 * and either a free-text description or item details. Setters pass dates through DateUtil.toDate
 * and store a null location code or initials as an empty string. The charge type decides which of
 * description and item info applies, so the order of setter calls matters. Equality uses the
 * patron, display order and assessed date, while the hash uses only the patron and display order.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.Fine;
import com.taltalix.record2.FineChargeType;
import com.taltalix.record2.FineCreatedCode;
import com.taltalix.record2.FineItemInfo;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.dao.util.ToStringStyle;
import com.taltalix.util.DateUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.springframework.util.ObjectUtils;

public class FineImpl
    implements Fine
{
    private Long       id;
    private PatronRecord parent;
    private Date         assessedGmt;
    private int        invoiceNum;
    private BigDecimal itemCharge;
    private BigDecimal processingFee;
    private BigDecimal billingFee;
    private FineChargeType chargeType;
    private String       chargeLocationCode;
    private Date       paidGmt;
    private int          terminalNum;
    private BigDecimal paidAmount;
    private String       initials;
    private FineCreatedCode createdCode;
    private boolean      printBill;
    private String description;
    private FineItemInfo fineItemInfo;
    private RecordId originalPatronId;
    private Date       originalTransferGmt;
    private int        previousInvoiceNum;
    /**
     * Part of equals and hashCode, so changing it while the fine sits in a hashed collection
     * leaves it filed under the old hash.
     */
    private int        displayOrder;

    /**
     * Leaves parent null, and equals and hashCode call methods on parent, so it must be set before
     * either is used.
     */
    FineImpl()
    {
        super();
    }

    public FineImpl(PatronRecord parent)
    {
        this.parent = parent;
    }


    public Long getId()
    {
        return id;
    }


    public PatronRecord getPatron()
    {
        return parent;
    }

    public void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public Date getAssessedGmt()
    {
        return assessedGmt;
    }


    public void setAssessedGmt(Date assessedGmt)
    {
        this.assessedGmt = DateUtil.toDate(assessedGmt);
    }


    public int getInvoiceNum()
    {
        return invoiceNum;
    }


    public void setInvoiceNum(int invoiceNum)
    {
        this.invoiceNum = invoiceNum;
    }


    public BigDecimal getItemCharge()
    {
        return itemCharge;
    }


    public void setItemCharge(BigDecimal itemCharge)
    {
        this.itemCharge = itemCharge ;
    }


    public BigDecimal getProcessingFee()
    {
        return processingFee;
    }


    public void setProcessingFee(BigDecimal processingFee)
    {
        this.processingFee = processingFee;
    }

    public BigDecimal getBillingFee()
    {
        return billingFee;
    }


    public void setBillingFee(BigDecimal billingFee)
    {
        this.billingFee = billingFee;
    }


    public FineChargeType getChargeType()
    {
        return chargeType;
    }


    public void setChargeType(FineChargeType chargeType)
    {
        this.chargeType = chargeType;
    }

	/**
	 * Converts the charge type to its one-char code, or null when unset. setHibernateChargeType
	 * reverses this through FineChargeType.getByCode.
	 */
	private Character getHibernateChargeType()
	{
		return chargeType == null ? null : Character.valueOf(chargeType.getCode());
	}

	@SuppressWarnings("unused")
	private void setHibernateChargeType(Character code)
	{
		chargeType = code == null ? null : FineChargeType.getByCode(code.charValue());
	}


    public String getChargeLocationCode()
    {
        return chargeLocationCode;
    }


    public void setChargeLocationCode(String chargeLocationCode)
    {
        // Trims surrounding whitespace and turns null into an empty string, so " ab " is stored as
        // "ab".
        this.chargeLocationCode = StringUtils.stripToEmpty(chargeLocationCode);
    }


    public Date getPaidGmt()
    {
        return paidGmt;
    }


    public void setPaidGmt(Date paidGmt)
    {
        this.paidGmt = DateUtil.toDate(paidGmt);
    }


    public int getTerminalNum()
    {
        return terminalNum;
    }


    public void setTerminalNum(int terminalNum)
    {
        this.terminalNum = terminalNum;
    }


    public BigDecimal getPaidAmount()
    {
        return paidAmount;
    }


    public void setPaidAmount(BigDecimal paidAmount)
    {
        this.paidAmount = paidAmount;
    }


    public String getInitials()
    {
        return initials;
    }


    public void setInitials(String initials)
    {
        // Turns null into an empty string and stores other values untrimmed.
        this.initials = StringUtils.defaultString(initials);
    }


    public FineCreatedCode getCreatedCode()
    {
        return createdCode;
    }


    public void setCreatedCode(FineCreatedCode createdCode)
    {
        this.createdCode = createdCode;
    }

	/**
	 * Converts the created code to its char, or null when unset. setHibernateCreatedCode reverses
	 * this through FineCreatedCode.getByCode.
	 */
	private Character getHibernateCreatedCode()
	{
		return createdCode == null ? null : Character.valueOf(createdCode.getCode());
	}

	@SuppressWarnings("unused")
	private void setHibernateCreatedCode(Character code)
	{
		createdCode = code == null ? null : FineCreatedCode.getByCode(code.charValue());
	}

    public boolean isPrintBill()
    {
        return printBill;
    }

    public void setPrintBill(boolean printBill)
    {
        this.printBill = printBill;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Checks the current charge type, so set the charge type first. For types that carry item
     * info, the given text is dropped and an empty string is stored. For the others, null becomes
     * an empty string.
     */
    public void setDescription(String description)
    {
        if (!hasItemInfo())
        {
            this.description = StringUtils.defaultString(description);
        }
        else
        {
            this.description = "";
        }
    }

    public FineItemInfo getFineItemInfo()
    {
        // Returns null for the charge types without item info even if a value is stored. The
        // stored value is kept, so it reappears if the type changes back.
        return hasItemInfo() ? this.fineItemInfo : null;
    }

    /**
     * Non-null item info clears the description to null rather than to the empty string
     * setDescription would store. Passing null leaves the description as it is.
     */
    public void setFineItemInfo(FineItemInfo fineItemInfo)
    {
        this.fineItemInfo = fineItemInfo;

        if (fineItemInfo != null)
        {
            description = null;
        }
    }

    public RecordId getOriginalPatronId()
    {
        return originalPatronId;
    }

    public void setOriginalPatronId(RecordId originalPatronId)
    {
        this.originalPatronId = originalPatronId;
    }

    public Date getOriginalTransferGmt()
    {
        return originalTransferGmt;
    }

    public void setOriginalTransferGmt(Date originalTransferGmt)
    {
        this.originalTransferGmt = originalTransferGmt;
    }

    public int getPreviousInvoiceNum()
    {
        return previousInvoiceNum;
    }

    public void setPreviousInvoiceNum(int previousInvoiceNum)
    {
        this.previousInvoiceNum = previousInvoiceNum;
    }

    public int getDisplayOrder()
    {
        return displayOrder;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof FineImpl))
        {
            return false;
        }

        FineImpl other = (FineImpl) o;
        // Needs a non-null parent here. Assessed dates are compared null-safely. Fines with the
        // same patron and display order but different dates hash alike yet are unequal, which the
        // contract allows.
        return parent.equals(other.parent)  &&  displayOrder == other.displayOrder
                && ObjectUtils.nullSafeEquals(assessedGmt, other.assessedGmt);
    }

    @Override
    public int hashCode()
    {
        // For example, a parent hash of 2 and display order 1 give 74 + 101 = 175. Overflow wraps.
        return 37 * parent.hashCode()  +  101 * displayOrder;
    }

    @Override
    public String toString()
    {
        return (new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE))
                .append("patron",   parent)
                .append("assessed", assessedGmt)
                .toString();
    }

    /**
     * Compares by reference against the types getByCode returns for '1', '9', 'a' and 'b'. Any
     * other charge type, including null when those lookups return values, counts as carrying item
     * info.
     */
    private boolean hasItemInfo()
    {
        return chargeType != FineChargeType.getByCode('1')  &&
               chargeType != FineChargeType.getByCode('9')  &&
               chargeType != FineChargeType.getByCode('a')  &&
               chargeType != FineChargeType.getByCode('b');
    }
}
