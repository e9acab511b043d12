/*
 * Holds one external fund in memory: persistence id, accounting unit, code number and a map from
 * language code to name, implementing ExternalFund and Serializable. Every constructor ends in the
 * three-argument one. The constructors that take names then pass the map to setNames, which copies
 * its entries into a map this object owns.
 */
package com.taltalix.fund;

import com.taltalix.translation.IIILanguage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @see FundManager
 * @see ExternalFund
 */
public class ExternalFundStub implements ExternalFund, Serializable {

    public ExternalFundStub(Long id, int acctUnit, int codeNum,
                            Map<String, String> names) {
        this(id, acctUnit, codeNum);
        setNames(names);
    }
    
    public ExternalFundStub(int acctUnit, int codeNum,
                            Map<String, String> names) {
        // The id is left null here; setId can supply it later.
        this(null, acctUnit, codeNum);
        setNames(names);
    }
    
    public ExternalFundStub(Long id, int acctUnit, int codeNum) {
        m_id = id;
        m_codeNum = codeNum;
        m_AcctUnit = acctUnit;
    }
    
    /**
     * @see com.taltalix.fund.ExternalFund#getId() 
     */
    @Override
    public Long getId() {
        return m_id;
    }
    
    /**
     * @see com.taltalix.fund.ExternalFund#setId(Long id) 
     */
    @Override
    public void setId(Long id) {
        m_id = id;
    }
    
    @Override
    public int getAcctunit() {
        return m_AcctUnit;
    }
    
    
    @Override
    public int getCodeNum() {
        return m_codeNum;
    }
    
    @Override
    public Map<String, String> getNames() {
        return m_names;
    }
    
    @Override
    public String getName(IIILanguage lang) {
        // Looks the name up by the language's code string, the same key that setName stores under.
        if (lang == null )
            throw new IllegalArgumentException("Invalid null IIILanguage parameter.");
        return m_names.get(lang.getCode());
    }
    
    /**
     * A null argument clears all names. Otherwise the entries are merged into any existing map:
     * duplicate keys are overwritten and keys the argument lacks keep their old values.
     */
    public void setNames(Map<String, String> names) {
        if (names == null) {
            m_names = null;
            return;
        }
        if (m_names == null) {
            m_names = new HashMap<String, String>(names.size());
        }
        m_names.putAll(names);
    }
    
    public void setName(IIILanguage lang, String name) {
        if (lang == null)
            throw new IllegalArgumentException("Invalid null IIILanguage parameter.");
        // Null or empty names are refused, so this path never stores a blank entry. The map is
        // created on first use with room for one entry.
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("Invalid null / Empty name parameter.");
        if (m_names == null)
            m_names = new HashMap<String, String>(1);
        m_names.put(lang.getCode(), name);
    }
    
    private Long m_id = null;
    private int m_AcctUnit = -1;
    private int m_codeNum = -1;
    private Map<String, String> m_names;

}
