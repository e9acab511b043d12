package com.taltalix.record2;

import java.util.Date;

/**
 * Item details attached to a fine. The item record id is read-only, while the dates, loan rule and
 * title can be set.
 */
public interface FineItemInfo {

    RecordId getItemRecordId();

    /**
     * Checkout date (overdue only)
     */
    Date getCheckoutGmt();
    void setCheckoutGmt(Date checkoutGmt);

    /**
     * Due date (overdue only)
     */
    Date getDueGmt();
    void setDueGmt(Date dueGmt);

    /**
     * Date item returned (overdue only)
     */
    Date getReturnedGmt();
    void setReturnedGmt(Date returnedGmt);

    /**
     * Loan rule (overdue only)
     */
    int getLoanruleCodeNum();
    void setLoanruleCodeNum(int loanruleCodeNum);
    
    String getTitle();
    void setTitle(String title);

}
