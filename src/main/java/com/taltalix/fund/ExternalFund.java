package com.taltalix.fund;

import com.taltalix.translation.IIILanguage;

import java.util.Map;

/**
 * Container for the external fund.
 *
 * <p>see com.taltalix.fund.FundManager
 */
public interface ExternalFund {

    /**
     * May be null before the record has been persisted. ExternalFundStub keeps a null id unless
     * one is passed in or set.
     */
    public Long getId();
    public void setId(Long id);

    /**
     * @return Accounting Unit.
     */
    public int getAcctunit();
    
    /**
     * Returns the code_num.
     * 
     * @return 
     */
    public int getCodeNum();
    
    /**
     * Returns the name for the given language.
     * 
     * @param lang
     * @return 
     */
    public String getName(IIILanguage lang);

    /**
     * Returns a map of language code to name.
     * 
     * @return 
     */
    public Map<String, String> getNames();
}
