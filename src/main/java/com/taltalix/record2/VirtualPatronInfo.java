/*
 * Mutable view of a virtual patron's details: ptype, request date, pickup location codes and a
 * remote patron record key. It also carries the same central location code and transaction number
 * pair that VirtualItemInfo has.
 */
package com.taltalix.record2;

import java.util.Date;

public interface VirtualPatronInfo {

	Short getPtype();

	void setPtype(Short ptype);

	Date getRequestDate();

	void setRequestDate(Date requestDate);

	Integer getDlPickupLocationCode();

	void setDlPickupLocationCode(Integer dlPickupLocationCode);

	String getPickupAnywhereLocationCode();

	void setPickupAnywhereLocationCode(String anywherePickupLocationCode);

	String getCentralLocationCode();

	void setCentralLocationCode(String virtualItemLocationCode);

	Integer getTransactionNum();

	void setTransactionNum(Integer transactionNum);

	String getRemotePatronRecordKey();

	void setRemotePatronRecordKey(String remotePatronRecordKey);

}
