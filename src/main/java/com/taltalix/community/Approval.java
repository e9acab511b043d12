package com.taltalix.community;

import java.util.Date;

/**
 * an approval of an asset
 */
public interface Approval
{
    /**
     * getter for approved
     */
    boolean isApproved();

    /**
     * setter for approved
     */
    void setApproved(boolean approved);
    /**
     * getter for approvedBy
     */
    String getApprovedBy();

    /**
     * setter for ApprovedBy
     */
    void setApprovedBy(String approvedBy);

    /**
     * getter for ApprovedDate
     */
    Date getApprovedDate();

    /**
     * setter for ApprovedDate
     */
    void setApprovedDate(Date approvedDate);

}
