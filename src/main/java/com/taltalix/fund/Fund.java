package com.taltalix.fund;

import com.taltalix.translation.IIILanguage;

import java.util.Map;

/**
 * Base interface for fund attributes that are common to a current fund
 * and the accounting unit's inactive fund file.
 * 
 * <p>Container for FUND and FNDINACT records.
 */
public interface Fund {

    /**
     * Persistence id. It may be null before the record is saved, as FundStub allows.
     */
    public Long getId();
    public void setId(Long id);
    
    public int getAcctunit();
    public int getCodeNum();
    public int getExternalFundNum();
    public String getCode();
    /**
     * Names and notes are keyed by IIILanguage.getCode(). The per-language getters read the same
     * maps that the plural accessors return.
     */
    public String getName(IIILanguage lang);
    public Map<String, String> getNames();
    
    public int getWarningPercentage();
    public int getDiscountPercentage();
    
    public String getUserCode1();
    public void setUserCode1(String userCode);
    
    public String getUserCode2();
    public void setUserCode2(String userCode);
    
    public String getUserCode3();
    public void setUserCode3(String userCode);
    
    public String getNote1(IIILanguage lang);
    public Map<String, String> getNote1s();
    
    public String getNote2(IIILanguage lang);
    public Map<String, String> getNote2s();

}
