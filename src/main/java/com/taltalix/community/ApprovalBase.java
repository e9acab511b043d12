package com.taltalix.community;

import java.io.Serializable;
import java.util.Date;

/**
 * abstract base of Approval implementors
 *
 */
public abstract class ApprovalBase
        implements Approval, Serializable
{
    /**
     * default ctor
     */
    protected ApprovalBase()
    {
        // The one-argument and no-argument constructors leave approvedBy and approvedDate null
        // until their setters are called.
        approved = false;
    }


    /**
     * named ctor
     *
     * @param approved
     */
    protected ApprovalBase(boolean approved)
    {
        this.approved = approved;
    }

    /**
     * named ctor
     *
     * @param approved
     * @param approvedBy
     * @param approvedDate
     */
    protected ApprovalBase(boolean approved,
                           String approvedBy,
                           Date approvedDate)
    {
        this.approved = approved;
        this.approvedBy = approvedBy;
        this.approvedDate = approvedDate;
    }

    /**
     * getter for approved
     *
     * @return flag indicating if approved
     */
    public boolean isApproved()
    {
        return approved;
    }

    /**
     * setter for approved
     *
     * @param approved flag indicating if approved
     */
    public void setApproved(boolean approved)
    {
        this.approved = approved;
    }

    /**
     * getter for approvedBy
     *
     * @return the ID of user who approved the revirew
     */
    public String getApprovedBy()
    {
        return approvedBy;
    }

    /**
     * setter for approvedBy
     *
     * @param approvedBy ID of user who approved the revirew
     */
    public void setApprovedBy(String approvedBy)
    {
        this.approvedBy = approvedBy;
    }

    /**
     * getter for approvedDate
     *
     * @return date the review was approved
     */
    public Date getApprovedDate()
    {
        return approvedDate;
    }

    /**
     * setter for approvedDate
     *
     * @param approvedDate date the review was approved
     */
    public void setApprovedDate(Date approvedDate)
    {
        this.approvedDate = approvedDate;
    }

    /**
     * test impl for equality
     *
     * @param obj another object
     * @return true if meet equality
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // Only an object of the exact same runtime class can be equal, so two different subclasses
        // never compare equal and equals stays symmetric.
        if (obj instanceof Approval
                && obj.getClass().equals(getClass()))
        {
            Approval approval = (Approval) obj;

            // All three fields take part. A null approval date only matches another null date.
            return (isApproved() == approval.isApproved())
                    && (getApprovedBy() == null
                            ? approval.getApprovedBy() == null
                            : getApprovedBy().equals(approval.getApprovedBy()))
                    && (getApprovedDate() == null
                            ? approval.getApprovedDate() == null
                            : getApprovedDate().equals(approval.getApprovedDate()));
        }
        else
        {
            return false;
        }
    }

    /**
     * gen my hash
     *
     * @return my hash value
     */
    public int hashCode()
    {
        // The approval time in milliseconds is cast to int, so only its low 32 bits count. The
        // approved flag is left out, which is still consistent with equals because equal objects
        // hash alike.
        return (getApprovedBy() == null ? 0 : getApprovedBy().hashCode())
                + 37 * (getApprovedDate() == null ? 0 : (int) getApprovedDate().getTime());
    }

    /**
     * output me, just for logging
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // This is for logging only, and unset fields print as null.
        buf.append(getClass().getName());
        buf.append("[");
        buf.append("approved=");
        buf.append(isApproved());
        buf.append(",");
        buf.append("ApprovedBy=");
        buf.append(getApprovedBy());
        buf.append(",");
        buf.append("date=");
        buf.append(getApprovedDate());
        buf.append("]");

        return buf.toString();
    }

    /**
     * flag indicating if approved
     */
    protected boolean approved = false;

    /**
     * the ID of user who approved the revirew
     */
    protected String approvedBy;

    /**
     * date the review was approved
     */
    protected Date approvedDate;
}
