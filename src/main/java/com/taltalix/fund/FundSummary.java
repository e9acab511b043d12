package com.taltalix.fund;

import java.util.Map;

/**
 * Container for summary fund metadata.
 * 
 * <p>Container of FUND metadata
 *    beyond that already provided by {@link Fund}.
 */
public interface FundSummary {

    public Long getId();
    public void setId(Long id);
    
    public Long getFundPropertyId();
    public void setFundPropertyId(Long fundPropertyId);
    
    public int getAcctunit();
    public int getCodeNum();
    
    public int getAppropriation();
    public int getExpenditure();
    public int getEncumberance();
    public int getNumOrders();
    public int getNumPayments();
    
    public Map<String, Integer> getSubfundAmts();
    /**
     * Keyed by subfund code. FundSummaryStub answers -1 when it holds no subfund map at all.
     */
    public int getSubfundAmt(String subfund);

}
