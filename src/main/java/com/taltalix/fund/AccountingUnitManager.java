package com.taltalix.fund;

import java.util.List;

/**
 * Persistence access for AccountingUnit records. initAcctUnitDir reports failures per target
 * machine through its returned list.
 */
public interface AccountingUnitManager {

    
    /**
     * Return a list of all AccountingUnits.
     * 
     * @return 
     */
    public List<AccountingUnit> getAccountingUnits();
    
    public void uploadAllAccountingUnits(List<AccountingUnit> accountingUnits);

    /**
     * 
     * @param initParam
     * @return List of "error" messages. If the list is empty then there are no errors.
     *         Error contents is of the format "<ip_addres> error message"
     */
    public List<String> initAcctUnitDir(AcctUnitInitParam initParam);
    
    /**
     * USE WITH CAUTION.
     */
    void truncateAccountingUnits();
}
