package com.taltalix.fund;

/**
 * Container for the {@link FundTypeMaster#CODE_FND FUND} master file.
 * 
 * <p>There are a <i>lot</i> of "account" fields in System7X.
 * 
 * <p>Also known as:
 * 
 *   <li> FUND code (T7FUNDDEF #C), and 
 *   <li> RECORD ID (T7FUNDDEF FIELD (MAIN FUNCTION) #RECID) 
 * 
 * @see FundMasterManager
 */
public interface FundMaster {
    
    /**
     * System database identifier (mysql "AUTO-INCREMENT").
     * @return 
     */
    public Long getId();
    
    /**
     * Accounting Unit.
     * @return 
     */    
    public int getAccountingUnit();
    
    /**
     * Code number. Intended to be <b>unique</b> over an accounting unit.
     * While not <b>called for</b>, the software will saftely permit reuse.
     * 
     * @return 
     */    
    public int getCodeNum();
    
    /**
     *  
    * Keycode. Intended to be <b>unique</b> over an accounting unit.
    * While not <b>called for</b>, the software will saftely permit reuse.
    *
    * @return 
    */
    public String getCode();
    
}
