/*
 * Describes one registration row: id, description, status, registration date, waitlist flag and
 * fee. The fee is held either as an integer with a format string, turned into text by getFeeStr,
 * or as text that is already formatted and returned by getFormattedFee. Which of the two is usable
 * depends on the constructor used.
 */
package com.taltalix.programreg.webapp;

import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;

import java.io.Serializable;

public class RegistrationBean implements Serializable {
    private boolean bWaitlist;
    private String id;
    private String desc;
    private String status;
    private String regDate;
    private String feeStr;
    private String formattedFee;
    private int fee;
    private String moneyFormatStr;

    public RegistrationBean() {
    }

    /**
     * Sets the integer fee and its format string for getFeeStr; formattedFee stays null.
     */
    public RegistrationBean(final String id,
                            final String desc,
                            final String status,
                            final int fee,
                            final String fmt,
                            final String registeredDate,
                            final boolean bWaitlist) {
        this.id = id;
        this.desc = desc;
        this.status = status;
        this.fee = fee;
        moneyFormatStr = fmt;
        regDate = registeredDate;
        this.bWaitlist = bWaitlist;
    }

    /**
     * Stores the fee only as ready text. fee stays 0 and moneyFormatStr stays null, so getFeeStr
     * does not reflect this value.
     */
    public RegistrationBean(final String id,
                            final String desc,
                            final String status,
                            final String feeStr,
                            final String registeredDate) {
        this.id = id;
        this.desc = desc;
        this.status = status;
        formattedFee = feeStr;
        regDate = registeredDate;
    }


    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * The is prefix is part of the name, so bean tools see a property called isWaitlist.
     */
    public boolean getIsWaitlist() {
        return bWaitlist;
    }

    public void setIsWaitlist(boolean wait) {
        bWaitlist = wait;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(final String desc) {
        this.desc = desc;
    }

    public String getRegisteredDate() {
        return regDate;
    }

    public void setRegisteredDate(final String date) {
        regDate = date;
    }

    public void setFormattedFee(final String fee) {
        formattedFee = fee;
    }

    public String getFormattedFee() {
        return formattedFee;
    }

    /**
     * Builds a new moneyfmt from the format string on each call.
     */
    public moneyfmt getMoneyFormat() {
        return (new moneyfmt(moneyFormatStr));
    }

    /**
     * Formats again on every call and overwrites feeStr, which nothing else reads, so changes made
     * through setFee or setMoneyFormatStr show up at once.
     */
    public String getFeeStr() {
        moneyfmt myMoneyFormatter = new moneyfmt(moneyFormatStr);
        money myAmt = new money(fee);
        feeStr = myAmt.toString(myMoneyFormatter);
        return feeStr;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(final int fee) {
        this.fee = fee;
    }

    public void setMoneyFormatStr(final String format) {
        moneyFormatStr = format;
    }

    /**
     * Plain decimal text of the integer fee, without the money format: a fee of 1250 gives "1250".
     */
    public String getRawFee() {
        return Integer.toString(fee);
    }
}
