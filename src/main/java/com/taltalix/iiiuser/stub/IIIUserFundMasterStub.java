/*
 * Serializable pairing of an id with a fund master, whose string form is the fund master's code,
 * so toString needs a fund master set first.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.fund.FundMaster;
import com.taltalix.iiiuser.IIIUserFundMaster;

import java.io.Serializable;

public class IIIUserFundMasterStub implements IIIUserFundMaster, Serializable {
	private Long id;
	private FundMaster fundMaster;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public FundMaster getFundMaster() {
		return fundMaster;
	}

	/**
	 * The primitive parameter is boxed into the Long field, so the id cannot be reset to null
	 * here.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setFundMaster(FundMaster fundMaster) {
		this.fundMaster = fundMaster;
	}
    
    @Override
    public String toString() {
        return getFundMaster().getCode();
    }
    
}
