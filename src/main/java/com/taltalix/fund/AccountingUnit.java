package com.taltalix.fund;

import java.util.Map;

/**
 * @see com.taltalix.fund.AccountingUnitManager
 *
 * Defines a T7ACCTDEF ACCOUNTING UNIT (BOR.) record.
 */
public interface AccountingUnit {

    /**
     * Gets the unique identifier used for persistence.
     * 
     * @return 
     */
    public Long getId();
    
    /**
     * Gets the three digit integer code. Maps to T7ACCTDEF "ACCTUNIT" field.
     * 
     * @return 
     */
    public int getCodeNum();
    
    /**
     * Gets a map of language code to name.
     * 
     * @return 
     */
    public Map<String, String> getNames();
}
