/*
 * Lets a record expose and change the numeric code of its accounting unit.
 */
package com.taltalix.record2;

public interface AccountingUnitAware {

    public int getAccountingUnitCodeNum();

    public void setAccountingUnitCodeNum(int accountingUnitCodeNum);
}
