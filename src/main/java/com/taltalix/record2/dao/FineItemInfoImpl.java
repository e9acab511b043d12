/*
 * Holds the item details of a fine: the item record id, checkout, return and due dates, a loan
 * rule number and a title. Setters pass dates through DateUtil.toDate and store a null title as an
 * empty string.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.FineItemInfo;
import com.taltalix.record2.RecordId;
import com.taltalix.util.DateUtil;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

public class FineItemInfoImpl
    implements FineItemInfo
{
    /**
     * Has no setter; only the constructors decide this value.
     */
    private RecordId itemRecordId;
    private Date       checkoutGmt;
    private Date       returnedGmt;
    private Date       dueGmt;
    private int        loanruleCodeNum;
    private String       title;

    /**
     * Leaves the item record id null; only the public constructor requires a value.
     */
    FineItemInfoImpl()
    {
        super();
    }

    public FineItemInfoImpl(RecordId itemRecordId)
    {
        this.itemRecordId = itemRecordId;
        // Assert.notNull throws IllegalArgumentException for a null id. The field is assigned
        // first, but the exception ends construction, so no object is returned.
        Assert.notNull(itemRecordId);
    }


    public Date getCheckoutGmt()
    {
        return checkoutGmt;
    }


    public void setCheckoutGmt(Date checkoutGmt)
    {
        this.checkoutGmt = DateUtil.toDate(checkoutGmt);
    }


    public Date getReturnedGmt()
    {
        return returnedGmt;
    }


    public void setReturnedGmt(Date returnedGmt)
    {
        this.returnedGmt = DateUtil.toDate(returnedGmt);
    }


    public Date getDueGmt()
    {
        return dueGmt;
    }


    public void setDueGmt(Date dueGmt)
    {
        this.dueGmt = DateUtil.toDate(dueGmt);
    }


    public int getLoanruleCodeNum()
    {
        return loanruleCodeNum;
    }


    public void setLoanruleCodeNum(int loanruleCodeNum)
    {
        this.loanruleCodeNum = loanruleCodeNum;
    }


    public String getTitle()
    {
        return title;
    }


    public void setTitle(String title)
    {
        this.title = StringUtils.defaultString(title);
    }

    @Override
    public RecordId getItemRecordId() {
        return itemRecordId;
    }
}
