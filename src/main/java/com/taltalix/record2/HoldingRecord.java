/*
 * Mutable holding record that extends LocatableRecord with LocationField locations and is
 * accounting-unit aware. It links back to a bib record and carries a leader field, control fields,
 * addresses, routing entries, label and serial codes, claim and receiving data, and a holding
 * card.
 */
package com.taltalix.record2;

import com.taltalix.record2.contacts.Address;
import com.taltalix.record2.holding.HoldingCard;

import java.util.Date;
import java.util.List;

/**
 * Holding
 */
public interface HoldingRecord extends LocatableRecord<LocationField<HoldingRecord>>, AccountingUnitAware {

	void setBibRecord(BibRecord bibRecord);

	BibRecord getBibRecord();

	/**
	 * Boolean rather than boolean, so null is a possible third state.
	 */
	void setInheritLoc(Boolean inheritLoc);

	Boolean getInheritLoc();

	LeaderField getLeaderField();

	void setLeaderField(LeaderField leaderField);

	List<ControlField> getControlFields();

	void setControlFields(List<ControlField> controlFields);

	List<Address> getAddresses();

	void setAddresses(List<Address> addresses);

	List<HoldingRoute> getHoldingRoutes();

	void setHoldingRoutes(List<HoldingRoute> holdingRoutes);

	/**
	 * Redeclared from AccountingUnitAware with an int code number, which cannot be null, unlike
	 * most other codes here.
	 */
	@Override
	int getAccountingUnitCodeNum();

	@Override
	void setAccountingUnitCodeNum(int accountingUnitCodeNum);

	Character getLabelCode();

	void setLabelCode(Character labelCode);

	Character getSerialCode1();

	void setSerialCode1(Character serialCode1);

	Character getSerialCode2();

	void setSerialCode2(Character serialCode2);

	Date getClaimOnDate();

	void setClaimOnDate(Date claimOnDate);

	String getReceivingLocationCode();

	void setReceivingLocationCode(String receivingLocationCode);

	String getVendorCode();

	void setVendorCode(String vendorCode);

	Character getSerialCode3();

	void setSerialCode3(Character serialCode3);

	Character getSerialCode4();

	void setSerialCode4(Character serialCode4);

	Character getUpdateCount();

	void setUpdateCount(Character updateCount);

	Integer getPieceCount();

	void setPieceCount(Integer pieceCount);

	Character getEcheckinCode();

	void setEcheckinCode(Character echeckinCode);

	Character getMediaTypeCode();

	void setMediaTypeCode(Character asChar);

	HoldingCard getHoldingCard();

	void setHoldingCard(HoldingCard holdingCard);

}
