package com.taltalix.record2;

/**
 * Has a central location code and a transaction number.
 */
public interface VirtualItemInfo {

	String getCentralLocationCode();

	/**
	 * Sets the central location code, whatever the parameter is called.
	 */
	void setCentralLocationCode(String virtualItemLocationCode);

	Integer getTransactionNum();

	void setTransactionNum(Integer transactionNum);

}
