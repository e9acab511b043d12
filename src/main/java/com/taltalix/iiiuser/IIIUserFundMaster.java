/*
 * A Long-keyed entry pointing at one FundMaster record.
 */
package com.taltalix.iiiuser;

import com.taltalix.fund.FundMaster;

public interface IIIUserFundMaster {
    
    Long getId();
    FundMaster getFundMaster();
}
